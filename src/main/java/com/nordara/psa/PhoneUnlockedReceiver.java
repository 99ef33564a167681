/*
 * Reacts to its broadcast by setting AlarmSounds.screenUnlockedAfterAlarmArmed and stopping
 * AlarmService if it is running.
 */
package com.nordara.psa;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.alarm.AlarmSounds;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure only reports whether a PIN, pattern or password is set, not what the
        // broadcast was; without one, this receiver does nothing.
        if (myKM.isKeyguardSecure()) {
            Log.i("PHONE UNLOCKED", "Phone was unlocked!");

            AlarmSounds.screenUnlockedAfterAlarmArmed = true;
            if (AlarmService.hasAlarmServiceStarted) {
                context.stopService(new Intent(context, AlarmService.class));
            }
        }
    }
}
