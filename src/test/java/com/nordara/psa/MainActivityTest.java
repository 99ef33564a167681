/*
 * Launches MainActivity once with the Host setup and checks the first screen a user sees: the
 * toolbar title, the drawer's two destinations, the idle status text, the three mode tabs with the
 * first selected, only the arm button visible, and a shown banner. Host.start() seeds no purchase,
 * so the user is a non-supporter and the banner is expected visible. The pump after setup runs
 * what the launch queued before anything is read.
 */
package com.nordara.psa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app opens on its Home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void opensWithToolbarDrawerAndHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar title follows the current destination, Home at launch.
        assertEquals("Home", toolbar.getTitle().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Home", drawer.findItem(R.id.nav_home).getTitle().toString());
        assertEquals("Settings", drawer.findItem(R.id.nav_settings).getTitle().toString());

        assertEquals("Monitoring is inactive", ((TextView) activity.findViewById(R.id.text_home)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Motion", tabs.getTabAt(0).getText().toString());
        assertEquals("Pickpocket", tabs.getTabAt(1).getText().toString());
        assertEquals("Charger", tabs.getTabAt(2).getText().toString());
        // Tab 0, Motion, is selected at launch, matching the MOTION mode Host.start() resets to.
        assertEquals(0, tabs.getSelectedTabPosition());
        Button arm = activity.findViewById(R.id.arm_button);
        assertEquals(View.VISIBLE, arm.getVisibility());
        // While idle only arm is offered; disarm is fully gone, not just hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.disarm_button).getVisibility());
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
