/*
 * Holds alarm state in public static fields that any class can read and write, and works out which
 * sound the alarm plays. getAudioClip maps a sound label to an app resource Uri, or for "Custom"
 * to a file path saved in default shared preferences. It stores the result in audioTrack and also
 * returns it. copy streams data from a ContentResolver Uri into a file, and DirectoryExist tries
 * to create a missing directory. Mode ties the three alarm modes to integer positions.
 */
package app.alarm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nordara.psa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlarmSounds {
    /**
     * Each getAudioClip call overwrites this, so it holds the most recently chosen sound and stays
     * null until the first call.
     */
    public static Uri audioTrack;
    public static boolean alarmTriggered;
    public static boolean screenUnlockedAfterAlarmArmed;
    public static boolean alarmGoingOff = false;
    public static int secondsRemaining = 0;
    public static final String CUSTOM_AUDIO_PATH = "/PhoneSecurityAppPro/";
    /**
     * Starts as MOTION, which is also the value Mode.fromPosition falls back to.
     */
    public static Mode selectedMode = Mode.MOTION;

    /**
     * Creates the directory and any missing parents only when it is not already a directory. The
     * outcome string is passed as the log tag and nothing is returned, so a caller cannot tell
     * whether creation failed.
     */
    public static void DirectoryExist(File dir) {
        String result;
        if (!dir.isDirectory()) {
            if (dir.mkdirs()) {
                result = "Directory created";
            } else {
                result = "Directory not created";
            }
            Log.d(result,"....");
        }
    }

    /**
     * FileOutputStream creates dst or truncates an existing file. If any step throws, the streams
     * that were opened are closed and the same error is rethrown. On success both streams are
     * closed after the loop.
     */
    public static void copy(Uri src, File dst, ContentResolver resolver) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 only at end of stream. Writing just the first read bytes keeps a
            // short final chunk from adding stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            throw e;
        }
        in.close();
        out.close();
    }
    public static Uri getAudioClip(Context context, String selectedAudioClip) {
        //SELECT AUDIO CLIP FOR ALARM
        switch (selectedAudioClip) {
            case "Hey Stop":
                audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.hey_stop);
                break;

            case "Siren":
                    audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" +
                            R.raw.siren);
                break;
                case "Car Alarm":
                    audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.car_alarm);
                break;
            case "Stop that Person":
                    audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.stop_phone_from_being_stolen);
                break;
            case "Phone Speaking":
                    audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert2);
                break;
            case "Custom":
                Log.i("Custom Audio","Custom audio chosen");
                SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String baseFilePath = app_preferences.getString("custom_audio", "None");
                // A missing custom_audio key yields "None". That value, in any letter case, falls
                // back to the siren resource.
                if (baseFilePath.equalsIgnoreCase ("None")) {
                    baseFilePath = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.siren).toString();
                    audioTrack = Uri.parse(baseFilePath);
                } else {
                    File myFile = new File(baseFilePath);
                    Log.i("Custom audio","Audio path: " + baseFilePath);
                    Log.i("Custom audio", "File name: " + myFile.getName());
                    audioTrack = Uri.fromFile(myFile);
                    Log.i("Custom audio","Uri name from File: " + audioTrack.toString());
                }
                break;
            default:
                audioTrack = Uri.parse("android.resource://" + context.getPackageName() + "/" +
                        R.raw.siren);
        }
        return audioTrack;
    }

    public enum Mode {
        /**
         * Each constant's value matches its declaration order, 0 to 2, so a list position maps
         * straight to a mode.
         */
        MOTION(0), PICKPOCKET(1), CHARGER(2);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        /**
         * A null mode throws NullPointerException here.
         */
        public static int getValue(Mode mode) {
            return mode.value;
        }

        /**
         * Scans the constants in order and returns the first whose value equals position. Any
         * position outside 0 to 2, such as -1 or 3, gives MOTION.
         */
        public static Mode fromPosition(int position) {
            for (Mode mode : Mode.values()) {
                if (getValue(mode) == position) {
                    return mode;
                }
            }
            return MOTION; // fallback for invalid positions
        }
    }
}
