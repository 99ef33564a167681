/*
 * Creates the three tile services through Robolectric and runs one cycle per tile. The tile's
 * click starts its mode. The next tile shows inactive, and clicking that tile still leaves an
 * alarm running. A last click on the first tile stops the alarm. Host.start runs once before the
 * services are created, and Host.pump follows every click before Host.alarmRunning or
 * AlarmService.runningMode is read.
 */
package com.nordara.psa;

import static android.service.quicksettings.Tile.STATE_ACTIVE;
import static android.service.quicksettings.Tile.STATE_INACTIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.service.quicksettings.TileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each Quick Settings tile starts its own mode and stops it, after unlock when locked. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {
    @Test
    public void tilesStartTheirModeAndStopIt() {
        Host.start();
        TileService[] tiles = {Robolectric.buildService(MotionTileService.class).create().get(),
                Robolectric.buildService(PickpocketTileService.class).create().get(),
                Robolectric.buildService(ChargerTileService.class).create().get()};
        String[] modes = {"MOTION", "PICKPOCKET", "CHARGER"};
        for (int i = 0; i < 3; i++) {
            TileService tile = tiles[i];
            // The next tile wraps around: MOTION pairs with PICKPOCKET, PICKPOCKET with CHARGER,
            // and CHARGER with MOTION.
            TileService other = tiles[(i + 1) % 3];
            tile.onClick();
            Host.pump();
            assertTrue(Host.alarmRunning);
            assertEquals(modes[i], AlarmService.runningMode);
            assertEquals(STATE_ACTIVE, tile.getQsTile().getState());
            // onStartListening makes the tile refresh before its state is read.
            other.onStartListening();
            assertEquals(STATE_INACTIVE, other.getQsTile().getState());
            other.onClick();
            Host.pump();
            // Only a running alarm is checked here; which mode it runs after this click is not
            // asserted.
            assertTrue(Host.alarmRunning);
            tile.onStartListening();
            assertEquals(STATE_ACTIVE, tile.getQsTile().getState());
            // MOTION and CHARGER (i 0 and 2) are stopped while locked; PICKPOCKET is stopped
            // unlocked.
            shadowOf(tile).setLocked(i != 1);
            tile.onClick();
            Host.pump();
            // Passes only if the alarm stopped and the tile no longer reports locked afterwards.
            assertFalse(Host.alarmRunning || tile.isLocked());
            assertEquals(STATE_INACTIVE, tile.getQsTile().getState());
        }
    }
}
