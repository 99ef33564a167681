/*
 * Runs as a foreground service that arms an anti-theft alarm in one of three modes and sounds it
 * when the phone is disturbed. onStartCommand reads the mode extra and the saved settings, picks
 * an accelerometer, a proximity sensor or a charger-unplug receiver, prepares the alarm player,
 * takes a partial wake lock and starts the arming countdown. When that countdown ends, the latest
 * accelerometer reading becomes the baseline and monitoring is flagged active. Sensor changes or a
 * power disconnect then call triggerAlarmNotification, which starts a second countdown; at its end
 * soundAlarm plays the clip, pins the volume and strobes the torch. Public static flags and the
 * AlarmSounds globals carry this state to other classes such as the quick settings tile, and
 * onDestroy undoes the setup.
 */
package com.nordara.psa;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.alarm.AlarmSounds;
import app.alarm.GuiStateListener;
import app.alarm.PowerListener;

import java.io.IOException;

/**
 * Implements PowerListener so the charger receiver built in onStartCommand can report an unplug,
 * and SensorEventListener for the motion and pickpocket sensors.
 */
public class AlarmService extends Service implements PowerListener, SensorEventListener {
	private NotificationChannel channelAlarmTriggered;
	private NotificationChannel channelTimeUntilActive;
	private NotificationManager notificationManagerTimeUntilActive;
	private NotificationManager notificationManagerAlarmTrigger;
	private NotificationCompat.Builder alarmTriggeredNotification;
	private NotificationCompat.Builder timeUntilActiveNotification;
	private GuiStateListener serviceCallbacks;
	private SharedPreferences sharedPreferences;
	private NotificationManagerCompat notificationManager;

	private Uri audioPathUri;
	/**
	 * Static so the static VolumeSetterTask, which holds no reference to the service, can reach
	 * it; assigned in onStartCommand before any volume task can run.
	 */
	private static AudioManager audio;
	private Thread volumeThread;
	private Thread flashLightThread;
	private CameraManager camManager;

	/**
	 * Read by ChargerTileService to decide whether a click starts or stops the service and which
	 * tile state to show; set true in onStartCommand and false in onDestroy.
	 */
	public static boolean hasAlarmServiceStarted = false;
	/**
	 * False during the arming countdown; the arm timer's onFinish sets it true, and sensor
	 * handling and soundAlarm do nothing while it is false.
	 */
	public static boolean hasMonitoringBeenActivated = false;
	/**
	 * Mode name from the start intent: MOTION, PICKPOCKET or CHARGER. Any other value gets the
	 * accelerometer but is ignored in onSensorChanged unless it equals MOTION ignoring case.
	 */
	public static String runningMode = "MOTION";
	private int alertVolume;
	/**
	 * Largest per-axis accelerometer change, in m/s², that is tolerated; replaced by
	 * adjustSensitivity from the saved setting on each start.
	 */
	private float sensitivityLevel = 1.8f;
	/**
	 * In PICKPOCKET mode, a proximity reading at or above this value triggers the alarm.
	 */
	private int sensitivityProximity = 4;
	private int timeUntilDeviceIsActive = 5;
	private int timeUntilAlarmSounds = 5;
	private boolean  loopAlarmFlag = true;
	private boolean flashlightStrobeFlag = true;

	/**
	 * Baseline accelerometer reading, copied from the cur values when the arming countdown
	 * finishes.
	 */
	private float initX;
	private float initY;
	private float initZ;
	/**
	 * Latest accelerometer values. They are updated even before arming, so a fresh baseline exists
	 * when the arm timer ends.
	 */
	private float curX = 0;
	private float curY = 0;
	private float curZ = 0;

	private BroadcastReceiver phoneUnlocked;
	private BroadcastReceiver chargingStoppedReceiver;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private MediaPlayer ring = null;
	private CountDownTimer countDownTmrToArmDevice;
	private CountDownTimer countdownTmrUntilAlarmSounds;

	private IBinder mBinder = new ServiceBinder();


	/**
	 * Returned by onBind so a bound client can get this instance directly and call setCallbacks
	 * and the timer methods.
	 */
	public class ServiceBinder extends Binder {
		public AlarmService getServiceInstance(){
			return AlarmService.this;
		}
	}



	// Background service to monitor for alarm events
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Alarm Service", "Starting Alarm Monitoring Service.");
		// Stored in a static field so other classes, such as the quick settings tile, can read
		// which alarm is running.
		runningMode = intent.getStringExtra("RunningMode");
		hasAlarmServiceStarted = true;
		// Monitoring stays off until the arming countdown finishes, including when the service is
		// restarted with a redelivered intent.
		hasMonitoringBeenActivated = false;

		NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// Before O, channels do not exist and the builder ignores the empty channel id.
		String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel(notificationManager) : "";
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setSmallIcon(R.drawable.notification_icon);
		notificationBuilder.setContentTitle(getString(R.string.foreground_notification_title));
		notificationBuilder.setLights(Color.YELLOW, 3000, 3000);
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		notificationBuilder.setSound(null);
		notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
		// Promotes the service early because callers on O and later start it with
		// startForegroundService, which requires startForeground soon after; the ongoing
		// notification also keeps it running as a foreground service.
		startForeground(101, notificationBuilder.build());

		// Reset global attributes so none are active by default.
		AlarmSounds.alarmGoingOff = false;
		AlarmSounds.alarmTriggered = false;
		AlarmSounds.screenUnlockedAfterAlarmArmed = false;
		// Receivers are created here but registered later: the unplug receiver only in CHARGER
		// mode, the unlock receiver only when the alarm triggers.
		phoneUnlocked = new PhoneUnlockedReceiver();
		chargingStoppedReceiver = new PowerConnectionReceiver(this);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Both countdown lengths default to 5 seconds. They are read once per start, so settings
		// changed later apply from the next start.
		timeUntilAlarmSounds = sharedPreferences.getInt("time_until_alarm", 5);
		timeUntilDeviceIsActive = sharedPreferences.getInt("time_until_active", 5);
		loopAlarmFlag = sharedPreferences.getBoolean("loop_alarm", true);
		flashlightStrobeFlag = sharedPreferences.getBoolean("flashlight_strobe", true);
		alertVolume = sharedPreferences.getInt("volume", 6);
		// The default of 18 gives a threshold of about 1.85; see adjustSensitivity.
		adjustSensitivity(sharedPreferences.getInt("sensitivity", 18));
		sensitivityProximity = sharedPreferences.getInt("proximity_distance", 4);
		audioPathUri = AlarmSounds.getAudioClip(getApplicationContext(), sharedPreferences.getString("audio", "Siren"));

		// Initialize sensor manager and get default sensor. Register sensor listener to retrieve updates.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Log.i("Mode Running", "Monitoring for "+runningMode);
		// The switch compares case-sensitively, while the check below and those in onSensorChanged
		// ignore case.
		switch(runningMode) {
			case "CHARGER":
				// CHARGER mode still fetches the accelerometer but never registers it; the unplug
				// broadcast is its only trigger.
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				registerReceiver(chargingStoppedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
				break;
			case "PICKPOCKET":
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				break;
			default:
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				break;
		}

		// Only register listener when the current mode is not CHARGER.
		if(!runningMode.equalsIgnoreCase("CHARGER"))
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// Get the audio manager used to keep the alarm volume.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Initialize Alarm ring audio with selected audio resource.
		ring = new MediaPlayer();
		// Alarm usage routes the clip to the alarm stream, the same stream that VolumeSetterTask
		// keeps at alertVolume.
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ALARM)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		ring.setAudioAttributes(audioAttributes);
		try {
			ring.setDataSource(getBaseContext(), audioPathUri);
			ring.prepare();
		} catch (IOException e) {
			Log.w("Alarm creation", e.getMessage());
			// Retries loading the clip through the static factory when setDataSource or prepare
			// fails. It returns null when the clip cannot be loaded either.
			ring.release();
			ring = MediaPlayer.create(this, audioPathUri);
		}

		// Create Wake Lock so app does not go to sleep if screen turns off.
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "psa:partialwakelock");
		// A partial wake lock keeps the CPU, and with it the sensor callbacks and timers, running
		// while the screen is off; triggerAlarmNotification swaps it and onDestroy releases it.
		wl.acquire();

		// Started last, so the sensor, player and wake lock are ready before the arming timer can
		// finish.
		startCountdownUntilDeviceIsActive();
		super.onStartCommand(intent, flags, startId);
		// START_REDELIVER_INTENT makes a restart after the process is killed receive this same
		// intent again, so the RunningMode extra is present then too.
		return START_REDELIVER_INTENT;
	}

	// Convert the sensitivity setting into the accelerometer change that triggers the alarm.
	private void adjustSensitivity(int sensitivity) {
		Log.i("Sensitivity", "Sensitivity was updated in Alarm Service!");
		// Higher settings give a smaller threshold: 18 gives 1/(0.03*18) = 1/0.54 ≈ 1.85, and 10
		// gives 1/0.3 ≈ 3.33. In float arithmetic a setting of 0 gives Infinity, which no change
		// exceeds.
		sensitivityLevel = (1.0f/(0.03f * sensitivity));
	}

	private String createNotificationChannel(NotificationManager notificationManager){
		String channelId = "alarm_monitoring_service_id";
		String channelName = "Alarm Monitoring Service";
		// The channel is created with high importance and then lowered to default before it is
		// registered, so default is what the system stores. The sound is cleared so the ongoing
		// notification stays silent.
		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setSound(null, null);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		// Repeating this on every start with the same id is allowed; an existing channel keeps its
		// stored importance.
		notificationManager.createNotificationChannel(notificationChannel);
		return channelId;
	}

	/**
	 * Reads this process's own importance, so the result reflects the whole app being foreground
	 * or visible, not this service alone.
	 */
	public static boolean isInForeground() {
		ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcessInfo);
		return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}

	// Keep resetting the alarm volume while the alarm is going off.
	private void preventVolumeDecrease() {
		// Each pass starts a new AsyncTask 150 ms after the last, so a volume-down press is undone
		// within about 150 ms. The loop ends once stopAlertSound clears alarmGoingOff.
		volumeThread = new Thread() {
			@Override
			public void run() {
				while (AlarmSounds.alarmGoingOff) {
					new VolumeSetterTask().execute(alertVolume);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						Log.e("Thread Sleep", e.getMessage());
					}
				}
			}
		};
		volumeThread.start();
	}

	// Start the alarm sound, volume guard and flashlight strobe.
	private void soundAlarm() {
		// Only sound the alarm once monitoring has been activated.
		if(hasMonitoringBeenActivated) {
			// ring is null when both loading paths in onStartCommand failed; the volume guard and
			// strobe still run then.
			if (ring != null) {
				ring.start();
				// Looping is set after start. With loopAlarmFlag false, the clip plays once while
				// the volume and strobe threads keep running until stopped.
				ring.setLooping(loopAlarmFlag);
			}
			// Must be true before the two threads start, since each loop exits as soon as it reads
			// false.
			AlarmSounds.alarmGoingOff = true;
			preventVolumeDecrease();
			if(flashlightStrobeFlag)
				strobeFlashlight();
		}
	}

	// Stop the alarm sound and wait for the volume and flashlight threads to end. onDestroy then
	// releases the player.
	private void stopAlertSound() {
		try {
			if (ring != null)
				ring.stop();
			// The flag must be cleared before joining: both threads loop while it is true, so
			// joining first would block forever.
			AlarmSounds.alarmGoingOff = false;
			if (volumeThread != null)
				volumeThread.join();
			if(flashLightThread != null) {
				flashLightThread.join();
				// Turned off after the join because the last toggle task may have switched the
				// torch on.
				turnFlashlightOff();
			}
		}
		catch (Exception e) {
			Log.w("Thread Interrupted", e.getMessage());
		}
	}

	/**
	 * The third argument, 0, sets the volume with no volume panel or feedback sound.
	 */
	public static class VolumeSetterTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		public Void doInBackground(Integer... volumeLevel) {
			audio.setStreamVolume(AudioManager.STREAM_ALARM, volumeLevel[0], 0);
			return null;
		}
	}

	private void strobeFlashlight() {
		flashLightThread = new Thread() {
			@Override
			public void run() {
				// Starts on, so the first task lights the torch. The toggle flips every 500 ms,
				// giving one-second on-off cycles.
				boolean flashlightToggle = true;
				while (AlarmSounds.alarmGoingOff) {
					new AsyncTask<Boolean, Void, Void>() {
						@Override
						public Void doInBackground(Boolean... toggleBoolean) {
							try {
								if(toggleBoolean[0])
									turnFlashlightOn();
								else
									turnFlashlightOff();
							}
							catch(Exception e) {
								Log.e("Flashlight did not work", e.toString());
							}

							return null;
						}
					}.execute(flashlightToggle);
					flashlightToggle = !flashlightToggle;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.e("Thread Sleep", e.getMessage());
					}
				}
			}
		};
		flashLightThread.start();
	}

	/**
	 * Uses the first camera id in the list. Torch control needs API 23, so nothing happens on
	 * older versions, and errors such as an empty list or a busy camera are only logged.
	 */
	private void turnFlashlightOff() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				if(camManager != null) {
					String camID = camManager.getCameraIdList()[0];
					camManager.setTorchMode(camID, false);
				}
			}
			catch (Exception e) {
				Log.e("Flashlight did not work", e.toString());
			}
		}
	}

	private void turnFlashlightOn() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				if(camManager != null) {
					String camID = camManager.getCameraIdList()[0];
					camManager.setTorchMode(camID, true);
				}
			}
			catch (Exception e) {
				Log.e("Flashlight did not work", e.toString());
			}
		}
	}

	private void startCountdownUntilDeviceIsActive() {
		// Starting the timer before the builder exists works because CountDownTimer delivers its
		// first onTick as a Handler message, which on the main thread runs only after this method
		// returns; onTick also catches any failure.
		startTimerToSetAlarm();
		int notificationId = 0;
		String timeUntilActiveNotificationText = "Please lock your device";
		// Any mode other than the three keeps the generic text.
		switch (runningMode) {
			case "MOTION":
				timeUntilActiveNotificationText = "Place device on a level surface and lock it.";
				break;
			case "PICKPOCKET":
				timeUntilActiveNotificationText = "Place device face down in pocket or bag.";
				break;
			case "CHARGER":
				timeUntilActiveNotificationText = "Plug your device into a charger and lock it.";
				break;
		}

		// Create the notification channel and an intent that will allow the user to return to MainActivity.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			channelTimeUntilActive = new NotificationChannel("countdownBeforeArm", "Countdown Until Active", NotificationManager.IMPORTANCE_HIGH);
			channelTimeUntilActive.setDescription("Countdown notification before device is activated.");
			channelTimeUntilActive.setSound(null, null);
			notificationManagerTimeUntilActive = getSystemService(NotificationManager.class);
			notificationManagerTimeUntilActive.createNotificationChannel(channelTimeUntilActive);
		}
		else
			notificationManagerTimeUntilActive = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// Clears an earlier notification with the same id before the new one is posted.
		notificationManagerTimeUntilActive.cancel(notificationId);
		timeUntilActiveNotification = new NotificationCompat.Builder(this, "countdownBeforeArm");
		timeUntilActiveNotification.setSmallIcon(R.drawable.notification_icon);
		// The title starts at the full setting, and the arm timer's onTick rewrites it.
		timeUntilActiveNotification.setContentTitle("Arming device in "+timeUntilDeviceIsActive+ " seconds");
		timeUntilActiveNotification.setContentText(timeUntilActiveNotificationText);
		timeUntilActiveNotification.setLights(Color.YELLOW, 3000, 3000);
		timeUntilActiveNotification.setSound(null);
		timeUntilActiveNotification.setCategory(Notification.CATEGORY_ALARM);
		timeUntilActiveNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
		timeUntilActiveNotification.setAutoCancel(true);
		timeUntilActiveNotification.setContentIntent(intent);
		notificationManagerTimeUntilActive.notify(notificationId, timeUntilActiveNotification.build());

		// Display Toast message as well.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			try {
				Toast.makeText(getBaseContext(), timeUntilActiveNotificationText, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.w("Toast Notification", "Unable to show notification message: " + e.getMessage());
			}
		}
	}

	/**
	 * Called from onSensorChanged and, through externalAlarmTrigger, from powerDisconnected. It
	 * does not check hasMonitoringBeenActivated itself; soundAlarm does when the countdown ends.
	 */
	private void triggerAlarmNotification() {
		// secondsRemaining is shared through AlarmSounds; here it starts the deactivation
		// countdown at timeUntilAlarmSounds.
		AlarmSounds.secondsRemaining = timeUntilAlarmSounds;
		AlarmSounds.alarmTriggered = true;
		startTimerToSoundAlarm();
		// Wake up screen if screen is off
		Log.d("Screen State", "App in background!");
		if (wl != null)
			wl.release();
		// Replaces the partial lock with a full wake lock. ACQUIRE_CAUSES_WAKEUP turns the screen
		// on, and the 600000 ms timeout releases the lock even if the service keeps running.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "psa:fullwakelock");
		wl.acquire(10 * 60 * 1000L /*10 minutes*/);

		// Show a notification and vibrate the device a little to notify of a triggered alarm.
		int notificationId = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			channelAlarmTriggered = new NotificationChannel("alarmTrigger", "Alarm Triggered", NotificationManager.IMPORTANCE_HIGH);
			channelAlarmTriggered.setDescription("Notification that is displayed when the alarm is triggered.");
			channelAlarmTriggered.enableLights(true);
			channelAlarmTriggered.setSound(null, null);
			channelAlarmTriggered.setLightColor(Color.YELLOW);
			notificationManagerAlarmTrigger = getSystemService(NotificationManager.class);
			notificationManagerAlarmTrigger.createNotificationChannel(channelAlarmTriggered);
		}
		else
			notificationManagerAlarmTrigger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		else
			intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// Id 0 is the same id the countdown used, and both managers are the system notification
		// service, so this post replaces any countdown notification still shown.
		notificationManagerAlarmTrigger.cancel(notificationId);
		alarmTriggeredNotification = new NotificationCompat.Builder(this, "alarmTrigger");
		alarmTriggeredNotification.setSmallIcon(R.drawable.notification_icon);
		alarmTriggeredNotification.setContentTitle("Alarm Was Triggered!");
		alarmTriggeredNotification.setContentText("You have " +AlarmSounds.secondsRemaining+ " seconds to deactivate.");
		alarmTriggeredNotification.setLights(Color.YELLOW, 3000, 3000);
		alarmTriggeredNotification.setSound(null);
		alarmTriggeredNotification.setCategory(Notification.CATEGORY_ALARM);
		alarmTriggeredNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
		alarmTriggeredNotification.setAutoCancel(true);
		alarmTriggeredNotification.setContentIntent(intent);
		notificationManagerAlarmTrigger.notify(notificationId, alarmTriggeredNotification.build());
		Vibrator vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			vibratorService.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			vibratorService.vibrate(500);

		// Registered only now, so unlocks during arming are not reported; unregisterAllReceivers
		// tolerates the case where this never ran.
		registerReceiver(phoneUnlocked, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	// Return the binder so bound clients can reach this service.
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Check sensor readings according to the running mode.
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Raw values are stored before the activation check so the arm timer's onFinish can copy
		// the most recent reading as the baseline.
		if(runningMode.equalsIgnoreCase("MOTION") && sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			curX = sensorEvent.values[0];
			curY = sensorEvent.values[1];
			curZ = sensorEvent.values[2];

			// Trigger alert only if monitoring has been activated.
			if (!hasMonitoringBeenActivated)
				return;

			Log.i("Sensor Type", "Sensor Type: "+sensorEvent.sensor.getType());
			float dX = Math.abs(initX - curX);
			float dY = Math.abs(initY - curY);
			float dZ = Math.abs(initZ - curZ);

			// If the change in accelerometer value is small, do not trigger alert.
			if (dX > sensitivityLevel || dY > sensitivityLevel || dZ > sensitivityLevel) {
				// The flag keeps readings that stay above the threshold from restarting the
				// countdown on every event.
				if (!AlarmSounds.alarmTriggered) {
					AlarmSounds.alarmTriggered = true;
					triggerAlarmNotification();
				}
			}
		}
		else if(runningMode.equalsIgnoreCase("PICKPOCKET") && sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if(!hasMonitoringBeenActivated)
				return;

			Log.i("Sensor Type", "Sensor Type: "+sensorEvent.sensor.getType());
			// values[0] is the reported distance in centimetres. With the default of 4, a reading
			// of 4 or more, such as when the phone leaves a pocket, triggers.
			if (sensorEvent.values[0] >= sensitivityProximity && !AlarmSounds.alarmTriggered) {
				AlarmSounds.alarmTriggered = true;
				triggerAlarmNotification();
			}
		}
	}

	/**
	 * PowerListener callback; the service passes itself to PowerConnectionReceiver as that
	 * listener.
	 */
	@Override
	public void powerDisconnected() {
		externalAlarmTrigger();
	}

	/**
	 * Does nothing when no arm timer was started. Otherwise it cancels the countdown and
	 * notification id 0, and monitoring stays off if the countdown had not finished.
	 */
	public void cancelTimerToSetAlarm() {
		if(countDownTmrToArmDevice != null) {
			countDownTmrToArmDevice.cancel();
			int notificationId = 0;
			notificationManagerTimeUntilActive.cancel(notificationId);
		}
	}
	public void cancelTimerToSoundAlarm() {
		if(countdownTmrUntilAlarmSounds != null)
			countdownTmrUntilAlarmSounds.cancel();
	}

	public void startTimerToSetAlarm() {
		// Count down until monitoring is activated after 'timeUntilDeviceIsActive' seconds.
		countDownTmrToArmDevice = new CountDownTimer((timeUntilDeviceIsActive) * 1000, 1000) {
			@Override
			public void onFinish() {
				initX = curX;
				initY = curY;
				initZ = curZ;
				hasMonitoringBeenActivated = true;

				// Tells a bound GUI that monitoring is now active.
				if(serviceCallbacks != null)
					serviceCallbacks.updateGUIState();

				try {
					notificationManagerTimeUntilActive.cancel(0);
				} catch (Exception e) {
					Log.e("Activating Notification", e.getMessage());
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// The long is cast to int before dividing, so 4990 ms gives 4 and the title counts
				// down in whole seconds rounded down.
				AlarmSounds.secondsRemaining = (int) millisUntilFinished / 1000;
				Log.i("Countdown", "Starting monitoring in " + millisUntilFinished);
				try {
					timeUntilActiveNotification.setContentTitle("Arming device in " +AlarmSounds.secondsRemaining+ " seconds");
					notificationManagerTimeUntilActive.notify(0, timeUntilActiveNotification.build());
				} catch (Exception e) {
					Log.e("Activating Notification", e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * The stored listener is told to refresh when arming finishes and when the service is
	 * destroyed; passing null stops those updates.
	 */
	public void setCallbacks(GuiStateListener callbacks) {
		serviceCallbacks = callbacks;
	}

	public void startTimerToSoundAlarm() {
		// Count down until the alarm sounds after 'timeUntilAlarmSounds' seconds.
		countdownTmrUntilAlarmSounds = new CountDownTimer((timeUntilAlarmSounds) * 1000, 1000) {
			@Override
			public void onFinish() {
				AlarmSounds.secondsRemaining = 0;
				// soundAlarm does nothing unless monitoring was activated, so an early trigger
				// ends here silently.
				soundAlarm();
				try {
					alarmTriggeredNotification.setContentTitle("Alarm Activated");
					alarmTriggeredNotification.setContentText("");
					notificationManagerAlarmTrigger.notify(0, alarmTriggeredNotification.build());
				} catch (Exception e) {
					Log.e("Alarm Notification", e.getMessage());
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				AlarmSounds.secondsRemaining = (int) millisUntilFinished / 1000;
				try {
					String notificationDescription = "You have " +AlarmSounds.secondsRemaining+ " seconds to deactivate.";
					// Switches to the singular wording when exactly one second remains.
					if(AlarmSounds.secondsRemaining == 1)
						notificationDescription = "You have " +AlarmSounds.secondsRemaining+ " second to deactivate.";

					alarmTriggeredNotification.setContentText(notificationDescription);
					notificationManagerAlarmTrigger.notify(0, alarmTriggeredNotification.build());
				} catch (Exception e) {
					Log.e("Alarm Notification", e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Unregister all receivers for the phone unlock, charger and sensor events.
	 */
	public void unregisterAllReceivers() {
		// Each unregister sits in its own try, so a receiver that was never registered does not
		// stop the others from being removed.
		try {
			mSensorManager.unregisterListener(this);
		}
		catch (IllegalArgumentException e) {
			Log.i("Receiver Registration", "Unable to unregister sensor receiver since it was not registered.");
		}
		try {
			if (phoneUnlocked != null) {
				unregisterReceiver(phoneUnlocked);
				Log.i("Unregister Receiver", "Phone unlock receiver unregistered");
			}
		} catch (IllegalArgumentException e) {
			Log.i("Receiver Registration", "Unable to unregister phone unlock receiver since it was not registered.");
		}
		try {
			if (chargingStoppedReceiver != null) {
				unregisterReceiver(chargingStoppedReceiver);
				Log.i("Unregister Receiver", "Charging stopped receiver unregistered");
			}
		} catch (IllegalArgumentException e) {
			Log.i("Receiver Registration", "Unable to unregister charger receiver since it was not registered.");
		}
	}

	/**
	 * Runs the same trigger path as the sensors, but without an alarmTriggered check of its own.
	 */
	public void externalAlarmTrigger() {
		triggerAlarmNotification();
	}

	// Stop the alarm and release resources when the service is destroyed.
	@Override
	public void onDestroy() {
		Log.i("Shutdown", "Shutting down Alarm Monitoring Service.");
		// Sound is stopped before release because calling stop on a released MediaPlayer throws.
		stopAlertSound();
		if (ring != null)
			ring.release();
		if(wl != null)
			wl.release();
		unregisterAllReceivers();
		cancelTimerToSetAlarm();
		cancelTimerToSoundAlarm();
		// Static flags are reset so the tile and other classes see the service as stopped.
		hasAlarmServiceStarted = false;
		hasMonitoringBeenActivated = false;
		if(serviceCallbacks != null)
			serviceCallbacks.updateGUIState();
		// Also removes the foreground notification.
		stopForeground(true);
		stopSelf();
	}
}
