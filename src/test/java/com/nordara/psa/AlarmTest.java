/*
 * Drives MainActivity's Home screen under Robolectric through mode choice, arming, the motion,
 * pickpocket and charger triggers, the countdown, sounding, unlock and disarm. It checks the
 * views, the notification posted under id 0, bound and unbound connections, vibration, torch,
 * alarm volume and the service's media player. Every test starts from Host.start(), which resets
 * the app's static flags and sets up the device. Each action is followed by Host.pump(), so
 * main-thread work and the service starts or stops the app requested have run before the asserts.
 * Most tests end with a disarm, so the service is destroyed by their last step.
 */
package com.nordara.psa;

import static android.media.AudioManager.STREAM_ALARM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.alarm.AlarmSounds;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Mode, arm, the three triggers, unlock and disarm, from the Home screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Kept so a test can walk the same activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.start();
        // setup() runs create, start and resume; the pump then runs what the launch queued and any
        // service start it asked for.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        Host.pump();
    }

    /**
     * Editor on the default preferences the app reads; callers use commit() so the values are
     * written before they arm.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app).edit();
    }

    /**
     * Click then pump, so everything the click causes, service starts included, has happened
     * before the next assert.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        Host.pump();
    }

    /** Robolectric records the app's bindService as a start too; Android starts it once. */
    private TabLayout tabs() {
        return activity.findViewById(R.id.tabs);
    }

    /**
     * Selects a mode tab, arms, then lets five simulated seconds pass; the tests rely on that to
     * get past the arming delay into active monitoring.
     */
    private void arm(int tab) {
        tabs().getTabAt(tab).select();
        tap(R.id.arm_button);
        Host.advance(Duration.ofSeconds(5));
    }

    /**
     * The notification under id 0 shows the arming countdown after arm, is absent once monitoring
     * is active (the tests assert null there), and shows the trigger countdown after a trigger.
     */
    private static Notification note() {
        return shadowOf(Host.app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /**
     * Throws when the notification or the extra is missing, so that case fails the test instead of
     * comparing null.
     */
    private static String text(String key) {
        return note().extras.getCharSequence(key).toString();
    }

    /**
     * Checks every sign of an armed app at once: the Host running flag, the three static service
     * and sound flags, both buttons and the status text.
     */
    private void assertDisarmed() {
        assertFalse(Host.alarmRunning);
        assertFalse(AlarmService.hasAlarmServiceStarted || AlarmService.hasMonitoringBeenActivated || AlarmSounds.alarmGoingOff);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arm_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.disarm_button).getVisibility());
        assertEquals("Monitoring is inactive", ((TextView) activity.findViewById(R.id.text_home)).getText().toString());
    }

    /**
     * Reads the private ring field of the live AlarmService instance by reflection, so renaming
     * that field breaks these tests.
     */
    private static MediaPlayer ring() {
        return ReflectionHelpers.getField(Host.alarm.get(), "ring");
    }

    /**
     * Torch state of camera "0", the only camera Host.start() registers.
     */
    private static boolean torch() {
        return shadowOf(Host.app.getSystemService(CameraManager.class)).getTorchMode("0");
    }

    /**
     * Unplugging the charger, the event Charger mode reacts to; the pump delivers the broadcast to
     * the registered receivers.
     */
    private static void trigger() {
        Host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Host.pump();
    }

    @Test
    public void modeTabSetsNextArmAndIsUndoneWhileArmed() {
        // While idle, picking tab 1 only sets the mode for the next arm and says so in a toast.
        tabs().getTabAt(1).select();
        assertEquals("Mode set to pickpocket", ShadowToast.getTextOfLatestToast());
        tap(R.id.arm_button);
        assertEquals("PICKPOCKET", AlarmService.runningMode);
        // While armed, picking tab 2 is refused and the selection is put back, so tab 1 stays
        // selected.
        tabs().getTabAt(2).select();
        assertEquals("Cannot change mode while armed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tabs().getSelectedTabPosition());
        tap(R.id.disarm_button);
    }

    @Test
    public void armStartsBoundForegroundServiceAndActivates() {
        // A three-second arming delay is stored first, so both the countdown title and the later
        // three-second advance use a known number.
        prefs().putInt("time_until_active", 3).commit();
        // Connections made at launch are counted first, so arming must add exactly one more
        // binding.
        int bound = shadowOf(Host.app).getBoundServiceConnections().size();
        tap(R.id.arm_button);
        assertNotNull(shadowOf(Host.alarm.get()).getLastForegroundNotification());
        assertEquals(bound + 1, shadowOf(Host.app).getBoundServiceConnections().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disarm_button).getVisibility());
        assertEquals("Arming device in 3 seconds", text(Notification.EXTRA_TITLE));
        assertEquals("Place device on a level surface and lock it.", text(Notification.EXTRA_TEXT));
        // The user leaves the screen and comes back while the countdown runs.
        screen.pause().stop().restart().resume();
        // After coming back the pump runs the resume work; advancing the stored 3 seconds must
        // then reach ACTIVE even though the screen was left during the countdown.
        Host.pump();
        Host.advance(Duration.ofSeconds(3));
        assertEquals("Monitoring is ACTIVE", ((TextView) activity.findViewById(R.id.text_home)).getText().toString());
        tap(R.id.disarm_button);
    }

    @Test
    public void motionPastThresholdTriggersOnceAndSoundsUntilDisarmed() throws Exception {
        // Sensitivity 10, a 3-second grace period, no looping, volume 4 and the Car Alarm clip fix
        // every number checked below.
        prefs().putInt("sensitivity", 10).putInt("time_until_alarm", 3).putBoolean("loop_alarm", false)
                .putInt("volume", 4).putString("audio", "Car Alarm").commit();
        tap(R.id.arm_button);
        // A resting reading of 9.8 on z is taken before activation, then five seconds pass so
        // monitoring is active.
        Host.sense(Host.accelerometer, 0, 0, 9.8f);
        Host.advance(Duration.ofSeconds(5));
        // With sensitivity 10 these two readings bracket the threshold: x moving by 3 posts
        // nothing, while z rising from 9.8 to 13.3, a change of 3.5, triggers.
        Host.sense(Host.accelerometer, 3f, 0, 9.8f);
        assertNull(note());
        Host.sense(Host.accelerometer, 0, 0, 13.3f);
        assertEquals("Alarm Was Triggered!", text(Notification.EXTRA_TITLE));
        assertEquals("You have 3 seconds to deactivate.", text(Notification.EXTRA_TEXT));
        // The trigger also vibrates once for 500 ms.
        assertEquals(500, shadowOf(Host.app.getSystemService(Vibrator.class)).getMilliseconds());
        // One second later the text has counted from 3 down to 2; the large reading in between
        // does not restart the countdown, since the trigger fires only once.
        Host.advance(Duration.ofSeconds(1));
        Host.sense(Host.accelerometer, 9f, 9f, 0);
        assertEquals("You have 2 seconds to deactivate.", text(Notification.EXTRA_TEXT));
        // The remaining two seconds run out, so the clip plays: started, not looping because
        // loop_alarm is false, and loaded from the car_alarm raw resource.
        Host.advance(Duration.ofSeconds(2));
        MediaPlayer ring = ring();
        assertEquals(State.STARTED, shadowOf(ring).getState());
        assertFalse(ring.isLooping());
        assertEquals(DataSource.toDataSource(Host.app, Uri.parse("android.resource://com.nordara.psa/" + R.raw.car_alarm)),
                shadowOf(ring).getDataSource());
        // The alarm volume is knocked down to 1, and the loop polls for up to two seconds of real
        // time with real sleeps, because restoring volume 4 and lighting the torch are not driven
        // by the main looper.
        AudioManager audio = Host.app.getSystemService(AudioManager.class);
        audio.setStreamVolume(STREAM_ALARM, 1, 0);
        long until = System.currentTimeMillis() + 2000;
        while ((audio.getStreamVolume(STREAM_ALARM) != 4 || !torch()) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(4, audio.getStreamVolume(STREAM_ALARM));
        assertTrue(torch());
        tap(R.id.disarm_button);
        // Disarm releases the player to END and switches the torch off before the full idle check.
        assertEquals(State.END, shadowOf(ring).getState());
        assertFalse(torch());
        assertDisarmed();
    }

    @Test
    public void pickpocketTriggersAtProximityDistance() {
        // Pickpocket mode (tab 1) watches the proximity sensor: a reading of 3 stays quiet and a
        // reading of 4 triggers.
        arm(1);
        Host.sense(Host.proximity, 3f);
        assertNull(note());
        Host.sense(Host.proximity, 4f);
        assertEquals("Alarm Was Triggered!", text(Notification.EXTRA_TITLE));
        tap(R.id.disarm_button);
    }

    @Test
    public void chargerTriggersOnPowerDisconnectedWithoutSensorListener() {
        arm(2);
        // Charger mode registers no sensor listener on the service, so only the power-disconnected
        // broadcast can trigger it.
        assertFalse(shadowOf(Host.sensorManager()).hasListener(Host.alarm.get()));
        assertNull(note());
        trigger();
        assertEquals("Alarm Was Triggered!", text(Notification.EXTRA_TITLE));
        tap(R.id.disarm_button);
        // A clip that cannot be loaded leaves no player: the alarm still goes off and disarms.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Host.app, Uri.parse("android.resource://com.nordara.psa/" + R.raw.siren)), new IOException());
        arm(2);
        trigger();
        // Five seconds cover the trigger countdown, after which the alarm counts as going off even
        // with no player.
        Host.advance(Duration.ofSeconds(5));
        assertTrue(AlarmSounds.alarmGoingOff);
        tap(R.id.disarm_button);
        assertDisarmed();
    }

    @Test
    public void secureUnlockStopsSoundingAlarmInsecureDoesNot() {
        arm(2);
        trigger();
        Host.advance(Duration.ofSeconds(5));
        MediaPlayer ring = ring();
        // With an insecure keyguard an unlock broadcast must leave the alarm running and the
        // player STARTED.
        Host.keyguardSecure(false);
        Host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.pump();
        assertTrue(Host.alarmRunning && AlarmSounds.alarmGoingOff);
        assertEquals(State.STARTED, shadowOf(ring).getState());
        // Once the keyguard is secure, the same broadcast disarms fully: player released, torch
        // off, the Home screen back to idle.
        Host.keyguardSecure(true);
        Host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Host.pump();
        assertEquals(State.END, shadowOf(ring).getState());
        assertFalse(torch());
        assertDisarmed();
    }

    @Test
    public void disarmWhileArmedUnbindsAndStops() {
        // Motion mode (tab 0) armed and active, then disarmed: exactly one service connection is
        // unbound.
        arm(0);
        tap(R.id.disarm_button);
        assertEquals(1, shadowOf(Host.app).getUnboundServiceConnections().size());
        assertDisarmed();
    }
}
