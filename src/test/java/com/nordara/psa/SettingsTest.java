/*
 * Covers the Settings screen reached through the drawer, plus the toolbar menu items: the
 * instructions dialog, the rule that Settings opens only while idle, stored values in summaries,
 * premium items locked for a non-supporter, clip choice and preview, sliders whose values reach
 * the next arm, custom clip import for a supporter, and links out. The helpers change a preference
 * the way the UI does, asking its change listener first and storing the value only if accepted.
 * Each step is pumped, so toasts, service starts and activity launches are recorded before the
 * asserts.
 */
package com.nordara.psa;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.media.AudioManager.STREAM_ALARM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.alarm.AlarmSounds;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.material.navigation.NavigationView;
import com.nordara.psa.ui.home.HomeFragment;
import com.nordara.psa.ui.settings.SettingsFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Instructions, the drawer to Settings, the Settings screen and links out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Package used to build raw resource URIs and the store links checked below.
     */
    private static final String PKG = "com.nordara.psa";
    private MainActivity activity;
    /**
     * Default preferences, the same store the Settings screen writes and the app reads when
     * arming.
     */
    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() {
        Host.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app);
        audio = Host.app.getSystemService(AudioManager.class);
    }

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        // Every test reaches Settings through the drawer after launch, so Home has been built
        // first.
        return (SettingsFragment) drawer(R.id.nav_settings);
    }

    /**
     * Navigates by drawer item and returns the host's primary fragment, which stays Home when
     * Settings is refused.
     */
    private Fragment drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Host.pump();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Runs a toolbar options item by id, then pumps so its dialog, toast or activity start is
     * recorded.
     */
    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Host.pump();
    }

    private static void tap(SettingsFragment s, String key) {
        s.findPreference(key).performClick();
        Host.pump();
    }

    /**
     * As on a real pick, the value is stored only if the change listener accepts it, so a refused
     * clip leaves the stored audio to whatever the listener wrote.
     */
    private static void choose(SettingsFragment s, String clip) {
        ListPreference list = s.findPreference("audio");
        if (list.callChangeListener(clip)) list.setValue(clip);
        Host.pump();
    }

    /**
     * Same accept-then-store order for seek bars, so the listener's toast and side effects run
     * before the value is saved.
     */
    private static void slide(SettingsFragment s, String key, int value) {
        SeekBarPreference bar = s.findPreference(key);
        if (bar.callChangeListener(value)) bar.setValue(value);
        Host.pump();
    }

    /**
     * String.valueOf turns a missing summary into the text null instead of throwing.
     */
    private static String summary(SettingsFragment s, String key) {
        return String.valueOf(s.findPreference(key).getSummary());
    }

    /**
     * Takes the oldest activity start not yet read, so each call checks the launch made by the
     * step just before it.
     */
    private static Intent next() {
        return shadowOf(Host.app).getNextStartedActivity();
    }

    /**
     * android.resource URI built from the numeric id, the form the clip checks compare against.
     */
    private static Uri raw(int id) {
        return Uri.parse("android.resource://" + PKG + "/" + id);
    }

    /**
     * Checks the title, that the first instruction line is in the message, and the single neutral
     * OK button; tapping OK must dismiss the dialog.
     */
    private static void assertInstructionsShownThenClosed() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Basic Instructions", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("1. Choose your audio clip."));
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.pump();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void instructionsFromMenuAndSettings() {
        SettingsFragment settings = open();
        menu(R.id.action_instructions);
        assertInstructionsShownThenClosed();
        tap(settings, "instructions");
        assertInstructionsShownThenClosed();
    }

    @Test
    public void drawerOpensSettingsOnlyWhileIdle() {
        open();
        // Opening Settings set the toolbar title; back Home and armed, the drawer item is then
        // refused with a toast and Home stays on screen.
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        drawer(R.id.nav_home);
        activity.findViewById(R.id.arm_button).performClick();
        Host.pump();
        assertTrue(Host.alarmRunning);
        assertTrue(drawer(R.id.nav_settings) instanceof HomeFragment);
        assertEquals("Settings disabled while monitoring is active.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsScreenShowsStoredValuesAndLocksPremiumItems() {
        // apply() updates the in-memory values at once, so the screen opened next shows 12 and 9
        // in its summaries.
        prefs.edit().putInt("time_until_active", 12).putInt("time_until_alarm", 9).apply();
        SettingsFragment settings = open();
        assertEquals("3.2.0", summary(settings, "version"));
        assertEquals("After device is armed, you have 12 second(s) before monitoring is activated.", summary(settings, "time_until_active"));
        assertEquals("When alarm is triggered, you have 9 second(s) to deactivate the alarm before it sounds.", summary(settings, "time_until_alarm"));
        // The volume slider's maximum follows the device's maximum for the alarm stream.
        assertEquals(audio.getStreamMaxVolume(STREAM_ALARM), ((SeekBarPreference) settings.findPreference("volume")).getMax());
        // These premium items are disabled for a non-supporter; BillingTest finds them enabled
        // once a purchase is granted.
        for (String key : new String[] {"custom_clip_name", "loop_alarm", "flashlight_strobe", "time_until_active"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
    }

    @Test
    public void choosingTheClipAndTheOneShotFlag() {
        SettingsFragment settings = open();
        // Car Alarm is accepted and resolves to the car_alarm raw resource.
        choose(settings, "Car Alarm");
        assertEquals("Changed audio to: Car Alarm", ShadowToast.getTextOfLatestToast());
        assertEquals(raw(R.raw.car_alarm), AlarmSounds.getAudioClip(Host.app, prefs.getString("audio", null)));
        // Without the purchase, choosing Custom is refused and Siren is stored in its place, not
        // Custom.
        choose(settings, "Custom");
        assertEquals("Custom is not unlocked. Default audio: Siren", ShadowToast.getTextOfLatestToast());
        assertEquals("Siren", prefs.getString("audio", null));
        // The app's own Siren write was swallowed once; the user's next choice is heard again.
        assertTrue(settings.audioChangeEnabled);
        choose(settings, "Hey Stop");
        assertEquals("Changed audio to: Hey Stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysChosenClipAtSavedVolumeThenStops() {
        // Saved volume 2 must be applied to the alarm stream when the preview starts.
        prefs.edit().putInt("volume", 2).apply();
        SettingsFragment settings = open();
        choose(settings, "Car Alarm");
        tap(settings, "play_audio");
        assertEquals(2, audio.getStreamVolume(STREAM_ALARM));
        MediaPlayer player = settings.mediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(raw(R.raw.car_alarm), shadowOf(player).getSourceUri());
        assertEquals("Pause Audio Clip", settings.findPreference("play_audio").getTitle().toString());
        // The second tap stops and releases the player, clears the fragment's field and restores
        // the Play title.
        tap(settings, "play_audio");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(settings.mediaPlayer);
        assertEquals("Play Audio Clip", settings.findPreference("play_audio").getTitle().toString());

        // A clip that cannot be loaded starts no preview.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Host.app, raw(R.raw.car_alarm)), new IOException());
        // With the exception registered for car_alarm, the fragment keeps no player and the title
        // stays at Play.
        tap(settings, "play_audio");
        assertNull(settings.mediaPlayer);
        assertEquals("Play Audio Clip", settings.findPreference("play_audio").getTitle().toString());
    }

    @Test
    public void otherSettingsToastUpdateAndReachTheNextArm() {
        SettingsFragment settings = open();
        // Each slider change is announced in a toast with its new value and unit.
        slide(settings, "sensitivity", 10);
        assertEquals("Changed sensitivity to: 10", ShadowToast.getTextOfLatestToast());
        slide(settings, "proximity_distance", 6);
        assertEquals("Changed proximity distance to 6 cm", ShadowToast.getTextOfLatestToast());
        slide(settings, "time_until_active", 12);
        slide(settings, "time_until_alarm", 9);
        // The summaries are rebuilt from the new values 12 and 9.
        assertTrue(summary(settings, "time_until_active").contains(" 12 second(s)"));
        assertTrue(summary(settings, "time_until_alarm").contains(" 9 second(s)"));
        // Volume is changed while a preview plays, and the alarm stream takes the new value 5 at
        // once.
        tap(settings, "play_audio");
        slide(settings, "volume", 5);
        assertEquals(5, audio.getStreamVolume(STREAM_ALARM));

        // Back Home and armed, the arming notification must count down from the 12 set on the
        // slider, showing slider values reach the service; all posted notifications are searched
        // for that title.
        drawer(R.id.nav_home);
        activity.findViewById(R.id.arm_button).performClick();
        Host.pump();
        assertTrue(shadowOf(Host.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> "Arming device in 12 seconds".equals(shadowOf(n).getContentTitle().toString())));
    }

    @Test
    public void customClipIsLockedForNonSupporter() {
        SettingsFragment settings = open();
        choose(settings, "Car Alarm");
        Preference clip = settings.findPreference("custom_clip_name");
        // The item is disabled for a non-supporter, so a tap does nothing; its listener still guards.
        clip.performClick();
        assertEquals("Car Alarm", prefs.getString("audio", null));
        // Calling the listener directly gets past the disabled state, so its own supporter check
        // is what stops the custom clip.
        clip.getOnPreferenceClickListener().onPreferenceClick(clip);
        assertEquals("Custom sounds not unlocked. Changing audio track to Siren.", ShadowToast.getTextOfLatestToast());
        assertEquals("Siren", prefs.getString("audio", null));
        // With Siren already stored the reset changes nothing, so the user's next choice is heard.
        clip.getOnPreferenceClickListener().onPreferenceClick(clip);
        choose(settings, "Hey Stop");
        assertEquals("Changed audio to: Hey Stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supporterImportsCustomClipAfterPermissionAndPicker() throws Exception {
        // An acknowledged paid purchase seeded before launch makes this user a supporter, which
        // unlocks the custom clip item.
        PlayStoreBillingService.addPurchase(PKG, "premium_features", 0, true);
        SettingsFragment settings = open();
        assertTrue(prefs.getBoolean("supporter", false));
        tap(settings, "custom_clip_name");
        // The first tap asks for storage read permission; granting it and reporting the result
        // lets the flow go on to the picker.
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(Host.app).grantPermissions(READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(1, new String[] {READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is launched for a result and wraps, in EXTRA_INTENT, a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A cancelled pick changes nothing: audio stays Siren and the summary says None selected.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("Siren", prefs.getString("audio", null));
        assertEquals("None selected", summary(settings, "custom_clip_name"));

        // With the permission now granted, the tap goes straight to the picker.
        tap(settings, "custom_clip_name");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A small file with arbitrary bytes is picked; it must be copied byte for byte into the
        // app's external files folder under a fixed name, and Custom must then resolve to that
        // copy.
        File picked = new File(Host.app.getCacheDir(), "knock.wav");
        byte[] bytes = {'R', 'I', 'F', 'F', 1, 2, 3};
        Files.write(picked.toPath(), bytes);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.pump();
        File copy = new File(Host.app.getExternalFilesDir(null), "PhoneSecurityAppPro/custom_audio_clip1");
        // The copy is compared with the original bytes, not just checked for presence.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals("Custom", prefs.getString("audio", null));
        assertEquals("knock.wav", summary(settings, "custom_clip_name"));
        assertEquals(Uri.fromFile(copy), AlarmSounds.getAudioClip(Host.app, "Custom"));

        // A second clip while Custom is stored changes no "audio"; the user's next choice is heard.
        tap(settings, "custom_clip_name");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.pump();
        choose(settings, "Car Alarm");
        assertEquals("Changed audio to: Car Alarm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOutFromMenuAndSettings() {
        SettingsFragment settings = open();
        menu(R.id.action_feedback);
        // Feedback, from the menu and from Settings, starts an intent wrapping an email message
        // intent.
        assertEquals("message/rfc822", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        tap(settings, "feedback");
        assertEquals("message/rfc822", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Rating first tries the store's market URI for this package.
        String market = "market://details?id=" + PKG;
        menu(R.id.action_rate);
        assertEquals(market, next().getDataString());
        tap(settings, "rating");
        assertEquals(market, next().getDataString());
        menu(R.id.action_share);
        // Share wraps a plain-text intent whose text carries the store's web address.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        tap(settings, "privacy_policy");
        // The privacy policy entry opens its web page directly.
        assertEquals("https://privacy.example/psa/privacy-policy/", next().getDataString());

        // Nothing handles email or the store; only a browser is installed.
        shadowOf(Host.app).checkActivities(true);
        // With activity checking on, only intents that resolve can start, so a browser is
        // registered just for the store's web URI.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(Host.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        ShadowToast.reset();
        menu(R.id.action_feedback);
        tap(settings, "feedback");
        // Both feedback paths show the no-email toast instead of starting anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_rate);
        // With no handler for the market URI, rating from the menu and from Settings falls back to
        // the store's web address.
        assertEquals(web.getData(), next().getData());
        tap(settings, "rating");
        assertEquals(web.getData(), next().getData());
    }
}
