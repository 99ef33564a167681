/*
 * Implements a Quick Settings tile that toggles AlarmService in pickpocket mode. Tapping it while
 * the service is stopped starts the service with RunningMode set to "PICKPOCKET" and marks the
 * tile active. Tapping it while the service runs and the tile is active stops the service, behind
 * an unlock prompt when the device is locked. onStartListening sets the tile's state from
 * AlarmService's static flags whenever the tile is shown.
 */
package com.nordara.psa;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class PickpocketTileService extends TileService {

    /**
     * Refreshed from getQsTile in onClick and onStartListening and used by
     * stopPickpocketAlarmService, which may run after an unlock prompt; it is checked for null
     * before updates.
     */
    private Tile tile;
    /**
     * Passed as the RunningMode extra and matched, ignoring case, against AlarmService.runningMode
     * when deciding this tile's state.
     */
    private final String modeString = "PICKPOCKET";

    public PickpocketTileService() {
    }

    /**
     * Stops AlarmService regardless of its current mode, then shows the tile as inactive.
     */
    private void stopPickpocketAlarmService() {
        Intent serviceIntent = new Intent(getBaseContext(), AlarmService.class);
        stopService(serviceIntent);

        Log.i("Pickpocket Tile Service", "Stopping pickpocket alarm service.");

        if (tile != null) {
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    // Called when the user taps the tile
    @Override
    public void onClick() {
        // If the service runs in another mode, this tile was left inactive by onStartListening, so
        // a tap falls through both branches and does nothing.
        tile = getQsTile();

        //Mode inactive
        if (!AlarmService.hasAlarmServiceStarted) {
            //Start mode
            Log.i("Pickpocket Tile Service", "Pickpocket tile clicked while charger alarm is inactive.");

            Intent serviceIntent = new Intent(getBaseContext(), AlarmService.class);
            serviceIntent.putExtra("RunningMode", modeString);
            // From API 26, a service started this way must be a foreground service, and the
            // platform expects it to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            }
            // Pre-O behavior.
            else {
                startService(serviceIntent);
            }

            // The tile shows active immediately rather than after AlarmService reports that it
            // started.
            if (tile != null) {
                tile.setState(Tile.STATE_ACTIVE);
                tile.updateTile();
            }


            //Mode active
        } else if (tile.getState() == Tile.STATE_ACTIVE) {
            //Stop mode
            Log.i("Pickpocket Tile Service", "Pickpocket tile clicked while charger alarm is active.");

            // When locked, unlockAndRun asks the user to unlock and runs the stop only after
            // success, so the lock screen can't disarm the alarm.
            if (isLocked()) {
                Runnable stopAlarmServiceRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopPickpocketAlarmService();
                    }
                };

                unlockAndRun(stopAlarmServiceRunnable);

            } else {
                stopPickpocketAlarmService();
            }
        }
    }

    @Override
    public void onStartListening() {
        tile = getQsTile();
        if (tile != null) {
            // For example, if "motion" mode is running, this fails and the pickpocket tile shows
            // inactive.
            if (AlarmService.hasAlarmServiceStarted && AlarmService.runningMode.equalsIgnoreCase(modeString)) {
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setState(Tile.STATE_INACTIVE);
            }
            tile.updateTile();
        }
        super.onStartListening();
    }
}
