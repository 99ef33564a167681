package com.nordara.psa;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

/*
QuickTile class will monitor for clicks in the Quick Tile Menu in android quick settings. An aspect of this class is the capability to set the correct state of
the tile if the application is started by means other than the tile.
 */

public class ChargerTileService extends TileService {
    /**
     * Must match the "CHARGER" case that AlarmService switches on.
     */
    private final String modeString = "CHARGER";
    private Tile tile;

    // Stop Charger Alarm mode by stopping Alarm Service and changing tile state.
    private void stopChargerAlarmService() {
        stopService(new Intent(getBaseContext(), AlarmService.class));
        Log.i("Charger Tile Service", "Stopping charger alarm service.");

        if(tile != null){
            tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    // Handle click events from the Quick Tile Menu.
    @Override
    public void onClick() {
        // getQsTile can return null, which is why the start branch checks tile before use.
        tile= getQsTile();

        // Start charger alarm if it is off.
        if(!AlarmService.hasAlarmServiceStarted){
            Log.i("Charger Tile Service", "Charger tile clicked while charger alarm is inactive.");
            Intent intent = new Intent(this.getBaseContext(), AlarmService.class);
            intent.putExtra("RunningMode", modeString);
            // On API 26+, a tile service starting a long-running service must use
            // startForegroundService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent);
            else
                startService(intent);

            if(tile != null) {
                // The tile is marked active straight away, without waiting for the service to
                // start.
                tile.setState(Tile.STATE_ACTIVE);
                tile.updateTile();
            }
        }
        // Stop the running alarm service if the tile is active.
        else{
            // Clicks do nothing while the service runs in a different mode, because the tile stays
            // inactive then.
            if(tile.getState() == Tile.STATE_ACTIVE){
                Log.i("Charger Tile Service", "Charger tile clicked while charger alarm is active.");
                // On a locked device the user must unlock before the service stops, so the alarm
                // cannot be turned off from the lock screen.
                if(isLocked())
                    unlockAndRun(new Runnable() {
                        @Override
                        public void run() {
                            stopChargerAlarmService();
                        }
                    });
                else
                    stopChargerAlarmService();
            }
        }
    }

    // Set the correct status of Quick Tile when user is in the settings page to change which menu items are displayed.
    @Override
    public void onStartListening() {
        tile = getQsTile();
        if(tile != null) {
            // Active only when the service runs in CHARGER mode. This also covers a service
            // started from the app rather than from the tile.
            if (AlarmService.hasAlarmServiceStarted && AlarmService.runningMode.equalsIgnoreCase("CHARGER"))
                tile.setState(Tile.STATE_ACTIVE);
            else
                tile.setState(Tile.STATE_INACTIVE);
            tile.updateTile();
        }

        super.onStartListening();
    }
}
