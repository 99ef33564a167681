/*
 * Sets up the app's main screen: a toolbar, a drawer and a navigation controller that treat home
 * and settings as top-level destinations. onCreate wires these together and intercepts the
 * settings drawer item, blocking it while AlarmService.hasAlarmServiceStarted is true. The options
 * menu opens an HTML instructions dialog. The public MenuItem handlers start the feedback email
 * chooser, the BillingManager purchase flow, the store rating page (with a web fallback) and a
 * share chooser. The navController field is set once in onCreate and read later by the settings
 * listener.
 */
package com.nordara.psa;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.alarm.BillingManager;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused by onSupportNavigateUp, so the action bar and Up
     * navigation agree that home and settings are top level and show the drawer icon instead of an
     * Up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Assigned in onCreate and read later by the settings item listener when the user taps it, so
     * it must stay a field and must be set before any tap.
     */
    private NavController navController;

    private BillingManager googleBilling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView drawableNavigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_settings)
                .setDrawerLayout(drawer)
                .build();

        // This must follow setContentView, because the nav host fragment lives in the inflated
        // layout. It must also follow setSupportActionBar, because the next call attaches to the
        // support action bar.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(drawableNavigationView, navController);

        // This listener is set after setupWithNavController, so it runs before the drawer's own
        // item handling and can veto it.
        MenuItem settingsItem = drawableNavigationView.getMenu().findItem(R.id.nav_settings);
        settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning true consumes the tap, so the drawer's navigation handling never runs.
                // setCheckable(false) keeps the item from showing as selected, and the toast
                // explains why nothing happened.
                if (AlarmService.hasAlarmServiceStarted) {
                    Toast.makeText(getBaseContext(), "Settings disabled while monitoring is active.", Toast.LENGTH_SHORT).show();
                    menuItem.setCheckable(false);
                    return true;
                } else {
                    // The item is made checkable again, since an earlier blocked tap may have
                    // cleared it. The code navigates here, and returning false then lets the
                    // drawer's usual handling go on.
                    menuItem.setCheckable(true);
                    navController.navigate(R.id.nav_settings, null, null);
                    return false;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the instructions item is handled here; every item, including that one, still falls
        // through to super and its result is returned.
        int id = item.getItemId();

        //action instructions
        if (id == R.id.action_instructions) {

            AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
            // The builder is left empty and the AlertDialog itself is configured afterwards, so
            // the title, message and button must all be set before show().
            final AlertDialog dialog = helpDialog.create();


            dialog.setTitle("Basic Instructions");
            // Html.fromHtml(String, int) exists from API 24 on, and older devices use the
            // one-argument form. Both branches carry the same text and must be edited together.
            // Literal \n characters collapse to spaces in HTML; visible breaks come only from the
            // h5 and br tags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialog.setMessage(Html.fromHtml("<h5>1. Choose your audio clip.</h5>\n" +
                        "<h5>2. Make sure the volume is turned up prior to arming.</h5>\n" +
                        "<h5>3. Pick your mode.</h5>\n" +
                        "<h5><u>Motion Mode</u></h5> " +
                        "Monitors the accelerometer sensors on your device for movement. After pressing the arm\nbutton," +
                        "\nplace your device on a flat surface.\n" +
                        "<h5><u>Pickpocket Mode</u></h5> " +
                        "Monitors the proximity sensor on the front of your device. After pressing the arm\nbutton,\n" +
                        "place your device in your pocket, in a bag, or on a table face down." +
                        "<br><br>" +
                        "<i>Please note that this mode will not work\n    if\n    you use a case that blocks the " +
                        "proximity sensor. Please test this mode prior to relying on it.</i><br>\n" +
                        "<h5><u>Charger Mode</u></h5> " +
                        "Alerts you when someone unplugs your phone from a charging device. After pressing the arm\nbutton,\nconnect your phone to a charger.\n" +
                        "<h5>4. Lock your device.</h5>The app will continue to run in the background.\n" +
                        "<h5>5. To disarm, simply unlock your device or hit the disarm button inside the " +
                        "app.</h5>\n" +
                        "<h5>6. Enjoy peace of mind without needing to glance at your device " +
                        "periodically to make sure it is still where you\n    left it.</h5>\n" +
                        "<b><i>" +
                        "NOTE:" +
                        "</b> " +
                        "You should lock your phone with a PIN to prevent anyone " +
                        "from being able to disarm the alarm. " +
                        "If your\nphone is not protected, then a thief could simply uninstall " +
                        "the application to bypass it.</i>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dialog.setMessage(Html.fromHtml("<h5>1. Choose your audio clip.</h5>\n" +
                        "<h5>2. Make sure the volume is turned up prior to arming.</h5>\n" +
                        "<h5>3. Pick your mode.</h5>\n" +
                        "<h5><u>Motion Mode</u></h5> " +
                        "Monitors the accelerometer sensors on your device for movement. After pressing the arm\nbutton," +
                        "\nplace your device on a flat surface.\n" +
                        "<h5><u>Pickpocket Mode</u></h5> " +
                        "Monitors the proximity sensor on the front of your device. After pressing the arm\nbutton,\n" +
                        "place your device in your pocket, in a bag, or on a table face down." +
                        "<br><br>" +
                        "<i>Please note that this mode will not work\n    if\n    you use a case that blocks the " +
                        "proximity sensor. Please test this mode prior to relying on it.</i><br>\n" +
                        "<h5><u>Charger Mode</u></h5> " +
                        "Alerts you when someone unplugs your phone from a charging device. After pressing the arm\nbutton,\nconnect your phone to a charger.\n" +
                        "<h5>4. Lock your device.</h5>The app will continue to run in the background.\n" +
                        "<h5>5. To disarm, simply unlock your device or hit the disarm button inside the " +
                        "app.</h5>\n" +
                        "<h5>6. Enjoy peace of mind without needing to glance at your device " +
                        "periodically to make sure it is still where you\n    left it.</h5>\n" +
                        "<b><i>" +
                        "NOTE:" +
                        "</b> " +
                        "You should lock your phone with a PIN to prevent anyone " +
                        "from being able to disarm the alarm. " +
                        "If your\nphone is not protected, then a thief could simply uninstall " +
                        "the application to bypass it.</i>"));
            }

            // The OK button only dismisses. Its dialog parameter shadows the local of the same
            // name but refers to the same dialog.
            DialogInterface.OnClickListener buttonNeutralOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            };

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", buttonNeutralOnClickListener);
            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Has the public void (MenuItem) shape a menu resource's onClick attribute requires. The
     * message/rfc822 type narrows the chooser to apps that handle email.
     */
    public void onFeedbackClick(MenuItem mi) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@phonesecurity.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Phone Security App Pro (Version: 3.2.0)");
            try {
                // If no app can take the intent, the inner catch shows a toast. Any other
                // exception while building or starting it reaches the outer catch, which shows its
                // message.
                startActivity(Intent.createChooser(emailIntent, "Send Feedback Email"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getBaseContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the BillingManager singleton on each tap, keeps it in the field, and launches the
     * purchase flow against this activity.
     */
    public void onPurchaseClick(MenuItem mi) {
        googleBilling = BillingManager.getInstance();
        googleBilling.launchPaymentGUI(this);
    }

    public void onRateClick(MenuItem mi) {
        // The market scheme asks the store app to open this app's own package page.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as its own task instead of inside this one.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when nothing handles market links. The same page then opens through its web
            // address in whatever app handles http.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onShareClick(MenuItem mi) {
        // The store link in the shared text is built from this fixed string, not from
        // getPackageName().
        String appName = "com.example.phonesecurity";
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Share the app");
            String sAux = "Protect your phone from being taken.\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=" + appName;
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            // Any app that accepts text/plain can be picked; a failure shows the exception message
            // in a toast.
            startActivity(Intent.createChooser(i, "Choose one"));
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
