/*
 * Plays the platform's part for the app under Robolectric, which does not by itself run a service
 * that is started or hand out a service's binder. start() resets the app's static flags, registers
 * the billing service for the store's bind action, adds sensors, a camera and decodable media, and
 * prepares an AlarmService controller whose binder answers the app's bindService. Tests call
 * pump() after each action: it idles the main looper, creates and starts AlarmService for each new
 * start intent that carries a mode, destroys it on a stop, and then prepares a new controller so
 * the next arm gets a new instance.
 */
package com.nordara.psa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import app.alarm.AlarmSounds;

import com.android.vending.billing.PlayStoreBillingService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part under Robolectric, for the start and the tests: what Android, the device and the
 * Play Store would do. A fresh process, a Play Store that serves billing, an accelerometer, a
 * proximity sensor, a camera with a torch, decodable sounds; it runs AlarmService when the app
 * starts it, hands its binder to the app's bindService, and destroys it when the app stops it.
 */
public final class Host {
    /**
     * The store package and bind action must match the intent the app's billing code sends, or the
     * shadow does not route the bind to PlayStoreBillingService.
     */
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final ComponentName STORE = new ComponentName(STORE_PACKAGE, PlayStoreBillingService.class.getName());

    /**
     * Static and shared with the tests, which read them directly; start() reassigns them before
     * each test.
     */
    public static Application app;
    /**
     * The controller for the AlarmService instance the next start will create; replaced after
     * every destroy.
     */
    public static ServiceController<AlarmService> alarm;
    /**
     * True between create and destroy; pump uses it to create only on the first start and to
     * ignore a stop when nothing is running.
     */
    public static boolean alarmRunning;
    public static Sensor accelerometer;
    public static Sensor proximity;

    private Host() {
    }

    public static void start() {
        app = RuntimeEnvironment.getApplication();
        // A new process: the app's static state starts from its initial values.
        AlarmService.hasAlarmServiceStarted = false;
        AlarmService.hasMonitoringBeenActivated = false;
        AlarmService.runningMode = "MOTION";
        AlarmSounds.alarmTriggered = false;
        AlarmSounds.alarmGoingOff = false;
        AlarmSounds.screenUnlockedAfterAlarmArmed = false;
        AlarmSounds.selectedMode = AlarmSounds.Mode.MOTION;
        PlayStoreBillingService.clear();

        ShadowApplication shadowApp = shadowOf(app);
        // The component must be registered and match the bind action, or the bind fails as it does
        // after removePlayStore(); the binder of a set-up service instance is what the app's
        // connection receives.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(STORE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(STORE, new IntentFilter(BILLING_BIND));
        Intent bind = new Intent(BILLING_BIND).setPackage(STORE_PACKAGE).setComponent(STORE);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, STORE,
                Robolectric.setupService(PlayStoreBillingService.class).onBind(bind));

        // Both sensors are added to the shadow sensor manager, so the app can look them up and
        // Host.sense can address them.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(proximity);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Every data source reports a 2000 ms duration, so any clip can be prepared and started
        // unless a test registers an exception for it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Secure by default, the state in which an unlock broadcast disarms.
        keyguardSecure(true);
        // Prepares the first AlarmService controller and registers its binder before the app can
        // bind.
        nextAlarmService();
    }

    /** The Play Store is not installed. */
    public static void removePlayStore() {
        // Unregistering the component leaves the billing bind intent with nothing to resolve to.
        shadowOf(app.getPackageManager()).removeService(STORE);
    }

    public static SensorManager sensorManager() {
        return app.getSystemService(SensorManager.class);
    }

    public static void keyguardSecure(boolean secure) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
    }

    /** A reading of one sensor, delivered to the listeners registered for it. */
    public static void sense(Sensor sensor, float... values) {
        // The timestamp comes from nanoTime, so successive readings carry increasing times.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
        pump();
    }

    /** Lets time pass, running what falls due, then the service requests it brought. */
    public static void advance(Duration duration) {
        // idleFor moves the looper clock forward and runs every message due within that span
        // before the pump.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }

    /** Runs what is due on the main thread and carries out the service starts and stops the app asked for. */
    public static void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        // Idling first runs the click or broadcast handlers that ask to start or stop the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        Intent last = null;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            // Robolectric records a bindService as a start too; the app binds and then starts with
            // that very intent, which Android starts once, and a bind alone carries no mode.
            if (!isAlarmService(intent) || intent == last || !intent.hasExtra("RunningMode")) {
                continue;
            }
            // Remembering the last intent drops the second record of the same intent object; a
            // later start with a new intent is still delivered.
            last = intent;
            // Only the first start creates the service; later starts reach the same instance
            // through onStartCommand.
            if (!alarmRunning) {
                alarm.create();
                alarmRunning = true;
            }
            alarm.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // After a destroy a new controller is built, so the next start gets a new instance
            // with a new binder.
            if (isAlarmService(intent) && alarmRunning) {
                alarm.destroy();
                nextAlarmService();
            }
        }
        // A last idle runs work posted by onStartCommand or onDestroy.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isAlarmService(Intent intent) {
        // Intents without an explicit component never count as AlarmService.
        return intent.getComponent() != null && AlarmService.class.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * The binder is registered for an intent equal to the app's explicit AlarmService intent, so
     * bindService gets the new instance's binder; the instance itself is created only when pump
     * sees a start.
     */
    private static void nextAlarmService() {
        alarm = Robolectric.buildService(AlarmService.class);
        alarmRunning = false;
        Intent intent = new Intent(app, AlarmService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AlarmService.class), alarm.get().onBind(intent));
    }
}
