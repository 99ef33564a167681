/*
 * Handles battery broadcasts for charger mode and treats "charging" or "full" as connected. On the
 * first disconnect while monitoring is active, it sets AlarmSounds.alarmTriggered before calling
 * listener.powerDisconnected, so later broadcasts don't fire again.
 */
package com.nordara.psa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import app.alarm.AlarmSounds;
import app.alarm.PowerListener;

public class PowerConnectionReceiver extends BroadcastReceiver {

    private PowerListener listener;

    public PowerConnectionReceiver() {
    }

    public PowerConnectionReceiver(PowerListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the status extra is absent, status is -1 and counts as not charging; the same holds
        // for discharging or not-charging statuses.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        Log.i("Charging", "Battery Charging status: " + isCharging);

        if (!isCharging && AlarmService.hasMonitoringBeenActivated && !AlarmSounds.alarmTriggered) {
            AlarmSounds.alarmTriggered = true;

            listener.powerDisconnected();
        }

        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }
}
