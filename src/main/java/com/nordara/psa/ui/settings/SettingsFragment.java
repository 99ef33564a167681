/*
 * Runs the app's settings screen: it inflates the preference tree, fills in the summaries, and
 * wires click handlers for instructions, purchase, feedback, rating, the privacy policy, audio
 * preview and the custom clip. A change listener registered at the end of onCreatePreferences
 * reacts to stored values as they change: it updates summaries, pushes the volume to the alarm
 * stream, turns supporter-only options on or off and stops the preview when the clip changes.
 * Picking a custom clip runs in order: click, storage permission through EasyPermissions, the
 * system picker, then onActivityResult copies the file and writes the "audio" keys. The preview
 * player and the one-shot audioChangeEnabled flag are shared between the click handlers, the
 * listener and the result callback.
 */
package com.nordara.psa.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.alarm.AlarmSounds;
import app.alarm.BillingManager;

import com.nordara.psa.AlarmService;
import com.nordara.psa.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The fragment is its own permission callback and its own shared-preference listener, so the
 * permission results and the preference changes both come back to methods on this instance.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements EasyPermissions.PermissionCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both are looked up in onCreatePreferences and stay null until then; the listener and
     * playAudioClip both use them.
     */
    public Preference customClipPreference, playAudioPreference;
    /**
     * The preview player, or null when none has been made or playAudioClip has just released it;
     * after onPause it is stopped but still held, so isPlaying is false.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Used to write the saved "volume" value into the alarm stream, which is the stream the
     * preview plays on.
     */
    public AudioManager audioManager;
    /**
     * Static, so it holds the context of whichever instance last ran onCreatePreferences; toasts,
     * preference reads and the content resolver all go through it.
     */
    public static Context appContext;
    /**
     * One-shot flag. When false, the next "audio" change is swallowed and the flag is set back to
     * true. Clear it just before writing "audio" from code, so that write is not treated as a user
     * choice; only a write that changes the stored value fires a change, so leave it set otherwise.
     */
    public boolean audioChangeEnabled = true;

    /**
     * EasyPermissions maps the raw result to onPermissionsGranted or onPermissionsDenied on this
     * fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Inflates, sets summaries, attaches listeners and sets enabled states; the change listener is
     * registered last, after every preference it touches has been found.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Captured once as a final local so the supporter click handler can use it.
        final BillingManager billingManager = BillingManager.getInstance();

        // Must run before any findPreference call, which would otherwise return null and fail on
        // the calls that follow.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        appContext = getContext();
        getActivity().setTheme(R.style.SettingsFragmentStyle);

        // The same version text also appears in the feedback email subject.
        findPreference("version").setSummary("3.2.0");

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        SeekBarPreference volumeBar = findPreference("volume");
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The slider's maximum matches the alarm stream's maximum, so a slider value is a stream
        // index as it stands; with a maximum of 7 the slider runs up to 7, and the picked value
        // goes straight to setStreamVolume.
        volumeBar.setMax(maxVolume);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Read once for the initial enabled states; later changes to the key are handled in the
        // "supporter" case of the listener.
        final boolean supporter = preferences.getBoolean("supporter", false);
        // With nothing stored, the summary shows 5 seconds; the listener rebuilds the same text on
        // change, so keep both strings in sync.
        final int timeUntilActive = preferences.getInt("time_until_active", 5);
        SeekBarPreference timeUntilActPref = findPreference("time_until_active");
        timeUntilActPref.setSummary("After device is armed, you have " + timeUntilActive + " second(s) before monitoring is activated.");
        final int timeUntilAlarm = preferences.getInt("time_until_alarm", 5);
        SeekBarPreference timeUntilAlarmPref = findPreference("time_until_alarm");
        timeUntilAlarmPref.setSummary("When alarm is triggered, you have " + timeUntilAlarm + " second(s) to deactivate the alarm before it sounds.");
        customClipPreference = findPreference("custom_clip_name");
        // Shows the stored clip name, or "None selected" when no custom clip has been picked yet.
        customClipPreference.setSummary(preferences.getString("custom_clip_name", "None selected"));

        Preference instructionsPref = findPreference("instructions");
        instructionsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Bring up dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                final AlertDialog dialog = builder.create();
                dialog.setTitle("Basic Instructions");

                // The HTML is turned into styled text for the dialog message; h5, u, i, b and br
                // are the tags it uses.
                String htmlAsString = "<h5>1. Choose your audio clip.</h5>\n" +
                        "<h5>2. Make sure the volume is turned up prior to arming.</h5>\n" +
                        "<h5>3. Pick your mode.</h5>\n" +
                        "<h5><u>Motion Mode</u></h5> Monitors the accelerometer sensors on your device for movement. After pressing the arm\n" +
                        "button,\n" +
                        "place your device on a flat surface.\n" +
                        "<h5><u>Pickpocket Mode</u></h5> Monitors the proximity sensor on the front of your device. After pressing the arm\n" +
                        "button,\n" +
                        "place your device in your pocket, in a bag, or on a table face down.<br><br><i>Please note that this mode will not work\n" +
                        "    if\n" +
                        "    you use a case that blocks the proximity sensor. Please test this mode prior to relying on it.</i><br>\n" +
                        "<h5><u>Charger Mode</u></h5> Alerts you when someone unplugs your phone from a charging device. After pressing the arm\n" +
                        "button,\n" +
                        "connect your phone to a charger.\n" +
                        "<h5>4. Lock your device.</h5>The app will continue to run in the background.\n" +
                        "<h5>5. To disarm, simply unlock your device or hit the disarm button inside the app.</h5>\n" +
                        "<h5>6. Enjoy peace of mind without needing to glance at your device periodically to make sure it is still where you\n" +
                        "    left it.</h5>\n" +
                        "<b><i>NOTE:</b> You should lock your phone with a PIN to prevent anyone from being able to disarm the alarm. If your\n" +
                        "phone is not protected, then a thief could simply uninstall the application to bypass it.</i>";
                Spanned spannedHtml;
                // The two-argument form with FROM_HTML_MODE_LEGACY exists from API 24; older
                // devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spannedHtml = Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spannedHtml = Html.fromHtml(htmlAsString);
                }
                dialog.setMessage(spannedHtml);
                // The single neutral button only closes the dialog.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });

        Preference supporterPref = findPreference("supporter");
        supporterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This handler only opens the payment screen; the supporter options change only
                // when the "supporter" key changes, which the listener handles.
                billingManager.launchPaymentGUI(getActivity());
                return true;
            }
        });

        Preference feedbackPref = findPreference("feedback");
        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SEND with the message/rfc822 type makes the chooser offer email apps;
                // with no handler, the catch shows a toast instead of crashing.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Phone Security App (Version: 3.2.0)");
                try {
                    startActivity(Intent.createChooser(intent, "Send Feedback Email"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(appContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        Preference rateAppPref = findPreference("rating");
        rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The market: scheme opens the store app first; if no app handles it, the catch
                // opens the same listing as a web page.
                Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
                }
                return true;
            }
        });

        Preference privacyPolicyPref = findPreference("privacy_policy");
        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String privacyPolicyUrl = "https://privacy.example/psa/privacy-policy/";
                Uri uri = Uri.parse(privacyPolicyUrl);
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // No catch wraps this call, so ActivityNotFoundException is thrown to the caller
                // when nothing can view the URL.
                startActivity(privacyIntent);
                return true;
            }
        });

        playAudioPreference = findPreference("play_audio");
        playAudioPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Acts as a play/pause toggle: a playing preview is stopped and released,
                // otherwise the saved volume is applied first and then playback starts.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playAudioClip(false);
                } else {
                    // With no stored volume the default is half the stream maximum by integer
                    // division; a maximum of 7 gives 3.
                    final int savedVolume = preferences.getInt("volume",
                            (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2));
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
                    playAudioClip(true);
                }
                return true;
            }
        });
        // Only supporters get the picker, and only once storage permission is held; anyone else is
        // moved to Siren.
        customClipPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preferences.getBoolean("supporter", false)) {
                    if (!EasyPermissions.hasPermissions(appContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The request uses code 1; the answer arrives via
                        // onRequestPermissionsResult and then onPermissionsGranted or
                        // onPermissionsDenied.
                        EasyPermissions.requestPermissions(
                                new PermissionRequest.Builder(SettingsFragment.this, 1, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .setRationale("Storage permission is needed to use a custom audio clip.")
                                        .build()
                        );
                    } else {
                        launchAudioPicker();
                    }
                } else {
                    Toast.makeText(appContext, "Custom sounds not unlocked. Changing audio track to Siren.", Toast.LENGTH_SHORT).show();
                    resetToSirenAudio();
                }
                return true;
            }
        });

        // These four supporter-only preferences are turned on or off here and again in the
        // listener's "supporter" case; the two lists must match.
        CheckBoxPreference alarmLoop = findPreference("loop_alarm");
        CheckBoxPreference flashlightStrobe = findPreference("flashlight_strobe");
        SeekBarPreference alarmActivationTime = findPreference("time_until_active");

        if (supporter) {
            customClipPreference.setEnabled(true);
            alarmLoop.setEnabled(true);
            flashlightStrobe.setEnabled(true);
            alarmActivationTime.setEnabled(true);
        } else {
            customClipPreference.setEnabled(false);
            alarmLoop.setEnabled(false);
            flashlightStrobe.setEnabled(false);
            alarmActivationTime.setEnabled(false);
        }

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Code 1 is the only request this fragment starts for a result; any other code logs and shows
     * an error toast, while a cancelled pick returns silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Audio", "Inside of activity result");
        if (requestCode != 1) {
            Log.e("Audio", "Error occurred picking a song");
            Toast.makeText(appContext, "An error occurred changing audio", Toast.LENGTH_SHORT).show();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Log.i("Custom Audio", "File URI: " + data.getData());
        Log.i("Custom Audio", "File Path: " + data.getData().getPath());

        String displayName = null;
        Uri contentUri = data.getData();
        String uriString = contentUri.toString();
        // The File is built from the URI path only to get a name and for logging; for a content
        // URI that path belongs to the provider and is no real file.
        File myFile = new File(data.getData().getPath());
        String pathName = myFile.getAbsolutePath();

        final String fileName = myFile.getName();
        final String mimeType = appContext.getContentResolver().getType(contentUri);

        Log.i("Custom Audio", "Full path: " + pathName);
        Log.i("Custom Audio", "mimeType: " + mimeType);

        // content URIs take their name from the DISPLAY_NAME column of the first row, file URIs
        // take the last path part, and other schemes leave the name null; a provider row naming
        // "alarm.mp3" gives "alarm.mp3".
        if (uriString.startsWith("content://")) {
            Cursor myCursor = null;
            try {
                myCursor = appContext.getContentResolver().query(contentUri, null, null, null, null);
                if (myCursor != null && myCursor.moveToFirst()) {
                    displayName = myCursor.getString(myCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The finally block closes the cursor even when reading the row throws.
                if (myCursor != null)
                    myCursor.close();
            }
        } else if (uriString.startsWith("file://")) {
            displayName = fileName;
        }

        // The stripped result is not kept; the display name is stored as picked.
        if (displayName != null)
            displayName.replaceAll("[^a-zA-Z]", "");
        Log.i("Audio Clip", "Display Name: " + displayName);

        // The destination name is fixed, so each pick overwrites the one stored custom clip.
        String fullOutputPath = appContext.getExternalFilesDir(null).getAbsolutePath()
                + "/PhoneSecurityAppPro/custom_audio_clip1";
        Log.i("Custom Audio", "Destination File Path: " + fullOutputPath);
        File destinationFile = new File(fullOutputPath);

        final File destDirectory = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/PhoneSecurityAppPro/");
        AlarmSounds.DirectoryExist(destDirectory);

        try {
            // If the copy throws IOException, no preference is written and the catch shows a
            // toast, so the earlier audio choice stays in place.
            AlarmSounds.copy(contentUri, destinationFile, appContext.getContentResolver());
            // Cleared before the "audio" write below, so the listener swallows it. Otherwise it
            // would show a second toast and stop playback. Kept when "audio" is already Custom,
            // since that write fires no change.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            audioChangeEnabled = "Custom".equals(preferences.getString("audio", null));

            // One apply writes all three keys; the "audio" change is handled through the flag, and
            // the listener takes no action for the other two.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("audio", "Custom");
            editor.putString("custom_audio", fullOutputPath);
            editor.putString("custom_clip_name", displayName);
            editor.apply();

            // Set here directly because the listener's "custom_clip_name" case does nothing.
            customClipPreference.setSummary(displayName);

            Toast.makeText(appContext, "Changed audio to " + displayName, Toast.LENGTH_SHORT).show();

            AlarmSounds.audioTrack = Uri.fromFile(destinationFile);

            AlarmSounds.getAudioClip(appContext, "Custom");
            // With false, any running preview is stopped and released and the button reset, so the
            // next tap loads the new copy.
            playAudioClip(false);
        } catch (IOException e) {
            Log.e("Custom Audio Exception", e.getMessage());
            Toast.makeText(appContext, "Trouble occurred using that file: " + displayName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writing "audio" fires onSharedPreferenceChanged unless Siren is already stored. The flag is
     * cleared first in that case, so that change is swallowed.
     */
    public final void resetToSirenAudio() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        audioChangeEnabled = "Siren".equals(preferences.getString("audio", null));
        // Callers show their own toast first; when the stored value was Custom, the listener
        // swallows the change and shows no second one.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("audio", "Siren");
        editor.apply();
    }

    /**
     * Any request code opens the picker, but code 1 is the only one requested.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i("Custom Audio", "Permission granted");
        launchAudioPicker();
    }

    /**
     * Without storage permission, Siren becomes the clip again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(appContext, "Cannot use custom sounds without Storage permission. Changing audio track to Siren.", Toast.LENGTH_LONG).show();
        resetToSirenAudio();
    }

    public final void launchAudioPicker() {
        final Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, which the copy
        // in onActivityResult reads through the content resolver.
        audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
        audioIntent.setType("audio/*"); // MIME types filter
        final Intent audioPicker = Intent.createChooser(audioIntent, "Choose an audio file");
        startActivityForResult(audioPicker, 1); // request code 1 is checked in onActivityResult
    }

    @Override
    public void onPause() {
        // The player is stopped but not released here. The next playAudioClip call or onDestroy
        // releases it.
        if (mediaPlayer != null) {
            // The stopped player is still non-null, so the next play tap goes to the start branch,
            // where playAudioClip(true) releases it before making a new one.
            mediaPlayer.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no change callback reaches the fragment while it tears down.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Resolves the clip named by "audio" (Siren by default); while
     * AlarmService.hasAlarmServiceStarted is true, nothing is stopped, started or relabelled.
     * Otherwise any old player is released and the button reset, and with startPlaying a new
     * player is built on the alarm stream and started.
     */
    public final void playAudioClip(boolean startPlaying) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        //Gets the current audio clip
        final String currAudioName = preferences.getString("audio", "Siren");
        // The clip is resolved even when startPlaying is false.
        final Uri tempUri = AlarmSounds.getAudioClip(appContext, currAudioName);

        if (!AlarmService.hasAlarmServiceStarted) {

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                playAudioPreference.setIcon(R.drawable.ic_play_arrow_24px);
                playAudioPreference.setTitle("Play Audio Clip");
            }
            if (startPlaying) {
                mediaPlayer = new MediaPlayer();
                // The attributes must be set before setDataSource and prepare; alarm usage sends
                // the sound to the alarm stream, the one whose volume this screen sets.
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                try {
                    Log.i("Playing audio", tempUri.toString());
                    mediaPlayer.setDataSource(appContext, tempUri);
                    // prepare is synchronous and blocks the calling thread until the clip is
                    // ready.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.w("Alarm change", e.getMessage());
                    // Fallback path. MediaPlayer.create returns a player that is already prepared,
                    // so no prepare call follows, or null when it cannot play the clip either.
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(getActivity(), tempUri);
                    if (mediaPlayer == null)
                        return;
                }

                // The button turns to Pause only once a prepared player exists; a null from the
                // fallback returns before this point.
                playAudioPreference.setIcon(R.drawable.ic_pause_24px);
                playAudioPreference.setTitle("Pause Audio Clip");

                mediaPlayer.start();
                // When the clip ends the button goes back to Play, but the player is kept until
                // the next playAudioClip call or onDestroy.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playAudioPreference.setIcon(R.drawable.ic_play_arrow_24px);
                        playAudioPreference.setTitle("Play Audio Clip");
                    }
                });
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {

            case "audio":
                // A false flag marks a write made by code, which is swallowed once before the flag
                // resets below.
                if (audioChangeEnabled) {
                    // The case is ignored, so "custom" and "Custom" are handled alike.
                    if (sharedPreferences.getString(key, "Siren").equalsIgnoreCase("Custom")) {
                        if (!sharedPreferences.getBoolean("supporter", false)) {
                            Toast.makeText(appContext, "Custom is not unlocked. Default audio: Siren", Toast.LENGTH_LONG).show();
                            // For a non-supporter picking Custom: the toast shows, the reset
                            // clears the flag and writes Siren, and that nested change only sets
                            // the flag back to true.
                            resetToSirenAudio();
                        } else {
                            // A supporter who picks Custom is only prompted; the file itself comes
                            // from the custom clip preference.
                            Toast.makeText(appContext, "Select Custom Audio File Below", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(appContext, "Changed audio to: " + sharedPreferences.getString(key, "Siren"), Toast.LENGTH_SHORT).show();
                    }

                    // apply updates the in-memory values at once, so after a Siren reset this
                    // reads Siren; the preview is then stopped so the next play uses the new clip.
                    final String currAudioName = sharedPreferences.getString(key, "Siren");
                    AlarmSounds.getAudioClip(appContext, currAudioName);
                    playAudioClip(false);
                } else {
                    audioChangeEnabled = true;
                }
                break;
            case "volume":
                // The volume is pushed to the stream only while a player object exists, even a
                // stopped one; otherwise it is applied on the next play tap.
                if (mediaPlayer != null) {
                    final int savedVolume = sharedPreferences.getInt("volume", 6);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
                }
                break;
            case "loop_alarm":
                final boolean loopAlarm = sharedPreferences.getBoolean(key, true);
                break;
            case "flashlight_strobe":
                break;
            // Rebuilds the same summary text that onCreatePreferences sets.
            case "time_until_active":
                final int timeUntilActive = sharedPreferences.getInt(key, 5);
                SeekBarPreference timeUntilActPref = findPreference("time_until_active");
                timeUntilActPref.setSummary("After device is armed, you have " + timeUntilActive + " second(s) before monitoring is activated.");
                break;
            case "time_until_alarm":
                final int timeUntilAlarm = sharedPreferences.getInt(key, 5);
                SeekBarPreference timeUntilAlarmPref = findPreference("time_until_alarm");
                timeUntilAlarmPref.setSummary("When alarm is triggered, you have " + timeUntilAlarm + " second(s) to deactivate the alarm before it sounds.");
                break;
            // No action for these two keys; onActivityResult sets the clip summary itself.
            case "custom_clip_name":
                break;
            case "custom_audio":
                break;
            case "sensitivity":
                // With nothing stored, the toast shows 0.
                Toast.makeText(appContext, "Changed sensitivity to: " + sharedPreferences.getInt(key, 0), Toast.LENGTH_SHORT).show();
                break;
            // The braces keep these locals scoped to this case; the block repeats the one in
            // onCreatePreferences, so the options unlock or lock while the screen is open.
            case "supporter": {
                final boolean supporter = sharedPreferences.getBoolean(key, false);
                CheckBoxPreference alarmLoop = findPreference("loop_alarm");
                CheckBoxPreference flashlightStrobe = findPreference("flashlight_strobe");
                SeekBarPreference alarmActivationTime = findPreference("time_until_active");

                if (supporter) {
                    customClipPreference.setEnabled(true);
                    alarmLoop.setEnabled(true);
                    flashlightStrobe.setEnabled(true);
                    alarmActivationTime.setEnabled(true);
                } else {
                    customClipPreference.setEnabled(false);
                    alarmLoop.setEnabled(false);
                    flashlightStrobe.setEnabled(false);
                    alarmActivationTime.setEnabled(false);
                }
                break;
            }
            case "proximity_distance":
                // With nothing stored, the toast shows 4 cm.
                Toast.makeText(appContext, "Changed proximity distance to " +
                        sharedPreferences.getInt(key, 4) + " cm", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Keys not listed above are only logged.
                Log.i("Preference Changed", "Changed: " + key);
        }
    }
}
