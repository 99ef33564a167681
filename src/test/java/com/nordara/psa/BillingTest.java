/*
 * Tests the app's Play Billing code against the PlayStoreBillingService that Host binds for the
 * store's billing action: connection setup, product details, purchase attempts, purchases found at
 * launch in paid, pending and acknowledged states, purchase-update broadcasts and whether ads are
 * shown. Purchases are seeded with add() before the activity opens, since the app queries them
 * during setup. stored() reads back what the store service holds, so acknowledgment and reset can
 * be seen. BillingManager is reached through getInstance(), and some of its private fields are
 * read by reflection.
 */
package com.nordara.psa;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.alarm.BillingManager;
import app.billing.d_2;

import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.material.navigation.NavigationView;
import com.nordara.psa.ui.home.HomeFragment;
import com.nordara.psa.ui.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.util.ReflectionHelpers.getField;

/** Billing setup, purchase, paid path, ads; and the purchase-update branches. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product id shared by the seeded purchases and the details the app loads.
     */
    private static final String SKU = "premium_features";
    private SharedPreferences prefs;
    /**
     * Kept so supporterSeesNoAds can recreate the activity after the purchase has been granted.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app);
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.pump();
        return controller.get();
    }

    private static Fragment screen(MainActivity a) {
        // The screen shown in the navigation host, taken as its first child fragment.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Opens Settings through the drawer item and returns it once the navigation has run.
     */
    private static SettingsFragment settings(MainActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Host.pump();
        return (SettingsFragment) screen(a);
    }

    private static BillingManager billing() {
        return BillingManager.getInstance();
    }

    private boolean supporter() {
        return prefs.getBoolean("supporter", false);
    }

    /**
     * Seeds a purchase for this app's package; the tests below use state 0 for a paid purchase and
     * 4 for a pending one.
     */
    private static String add(int state, boolean acknowledged) throws Exception {
        return PlayStoreBillingService.addPurchase("com.nordara.psa", SKU, state, acknowledged);
    }

    /**
     * Binds a new store service instance and asks for in-app purchases with API level 3, returning
     * the purchase data list as text; this sees the app's changes only because the service's
     * purchases are shared across instances.
     */
    private static String stored() throws Exception {
        return IInAppBillingService.Stub.asInterface(Robolectric.setupService(PlayStoreBillingService.class).onBind(null))
                .getPurchases(3, "com.nordara.psa", "inapp").getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString();
    }

    /**
     * True when any log line under the tag matches the message exactly.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void setupBindsStoreStoresDetailsAndClearsSupporter() {
        // supporter is set to true first, to show that setup with no purchase on record clears it.
        prefs.edit().putBoolean("supporter", true).commit();
        open();
        // These checks read BillingManager's private fields billingClient, skuDetails and
        // premiumFeaturesPrice by reflection, so renaming any of them breaks this test.
        assertTrue(((d_2) getField(billing(), "billingClient")).a());
        assertEquals(SKU, ((SkuDetails) getField(billing(), "skuDetails")).a());
        assertEquals("$2.99", getField(billing(), "premiumFeaturesPrice"));
        assertFalse(supporter());
    }

    @Test
    public void withoutStoreBillingIsUnavailableAndHomeOpens() {
        // With the store service unregistered the billing bind has nothing to reach; the app must
        // still log that and open a usable Home screen.
        Host.removePlayStore();
        MainActivity a = open();
        assertTrue(logged("BillingClient", "Billing service unavailable on device."));
        assertTrue(screen(a) instanceof HomeFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.arm_button).getVisibility());
    }

    @Test
    public void purchaseFromMenuAndSettingsIsAnsweredUnpaid() {
        MainActivity a = open();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_purchase, 0);
        // Both the toolbar item and the Settings entry start a purchase; each gets response code
        // 3, which logs that code and shows the Play error toast.
        assertEquals("Error accessing Google Play.", ShadowToast.getTextOfLatestToast());
        // Reset so the second toast is known to come from the Settings entry.
        ShadowToast.reset();
        settings(a).findPreference("supporter").performClick();
        Host.pump();
        assertEquals("Error accessing Google Play.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowLog.getLogsForTag("BillingClient").stream().filter(l -> l.msg.equals("Unable to buy item, Error response code: 3")).count());
        assertFalse(supporter());
    }

    @Test
    public void paidPurchaseIsGrantedAcknowledgedAndReset() throws Exception {
        // A paid, unacknowledged purchase seeded before launch is found by the setup query and
        // grants supporter with a thank-you toast.
        add(0, false);
        MainActivity a = open();
        assertTrue(supporter());
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        // Acknowledgment completes off the main looper, so the store is polled for up to 200 × 10
        // ms of real time before the assert.
        for (int i = 0; i < 200 && !stored().contains("\"acknowledged\":true"); i++) {
            Thread.sleep(10);
        }
        assertTrue(stored().contains("\"acknowledged\":true"));
        SettingsFragment s = settings(a);
        // The premium items SettingsTest finds disabled for a non-supporter are enabled here.
        for (String key : new String[] {"custom_clip_name", "loop_alarm", "flashlight_strobe", "time_until_active"}) {
            assertTrue(key, s.findPreference(key).isEnabled());
        }
        // After resetInAppPurchases the store holds no purchase, and the next query clears
        // supporter.
        billing().resetInAppPurchases();
        billing().queryPurchases();
        assertEquals("[]", stored());
        assertFalse(supporter());
    }

    @Test
    public void pendingPurchaseGrantsNothing() throws Exception {
        // State 4 grants nothing and only reports the purchase as pending.
        add(4, false);
        open();
        assertFalse(supporter());
        assertEquals("Purchase is pending. Check back later...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acknowledgedPurchaseIsNotAcknowledgedAgain() throws Exception {
        // An already acknowledged purchase grants supporter without the thank-you toast and
        // without any acknowledge log, even after a second query.
        add(0, true);
        open();
        billing().queryPurchases();
        assertTrue(supporter());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Acknowledge Response").isEmpty());
    }

    @Test
    public void purchasesUpdatedBroadcastCodes() {
        open();
        // One action is reused with different RESPONSE_CODE extras; each broadcast is pumped so
        // its receiver has run before the check.
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Code 1 counts as a cancel: it is logged and no toast appears.
        Host.app.sendBroadcast(new Intent(update).putExtra("RESPONSE_CODE", 1));
        Host.pump();
        assertTrue(logged("Billing Flow", "User canceled purchase"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Code 7 shows the already-a-supporter toast, and code 6 the Play error toast.
        Host.app.sendBroadcast(new Intent(update).putExtra("RESPONSE_CODE", 7));
        Host.pump();
        assertEquals("You are already a supporter. Thank you!", ShadowToast.getTextOfLatestToast());
        Host.app.sendBroadcast(new Intent(update).putExtra("RESPONSE_CODE", 6));
        Host.pump();
        assertEquals("Error accessing Google Play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsForNonSupporterLoadAndShowOnDisarm() {
        // A non-supporter gets a visible banner and an interstitial already loaded by the time
        // setup has been pumped.
        MainActivity a = open();
        HomeFragment home = (HomeFragment) screen(a);
        assertEquals(View.VISIBLE, home.adView.getVisibility());
        assertTrue(home.interstitialAd.isLoaded());
        a.findViewById(R.id.arm_button).performClick();
        Host.pump();
        // Disarm shows the interstitial, so it is no longer loaded right after the click; only
        // after the pump is a new one loaded.
        a.findViewById(R.id.disarm_button).performClick();
        assertFalse(home.interstitialAd.isLoaded());
        Host.pump();
        assertTrue(home.interstitialAd.isLoaded());
    }

    @Test
    public void supporterSeesNoAds() throws Exception {
        add(0, false);
        open();
        assertTrue(supporter());
        // The Home screen built at launch came before the grant, so the activity is recreated to
        // build it with supporter already true.
        controller.recreate();
        Host.pump();
        HomeFragment home = (HomeFragment) screen(controller.get());
        // The layout's banner view stays hidden, and the fragment holds neither ad object.
        assertEquals(View.GONE, home.rootView.findViewById(R.id.adView).getVisibility());
        assertNull(home.interstitialAd);
        assertNull(home.adView);
    }
}
