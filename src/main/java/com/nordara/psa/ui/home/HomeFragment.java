/*
 * Runs the alarm's home screen: arm and disarm buttons, a status text and mode tabs, kept in step
 * with static flags on AlarmService and the mode held in AlarmSounds.selectedMode. Arming binds to
 * the service, then starts it, as a foreground service on Android O and later. Once connected, the
 * fragment registers itself for callbacks, so the service's updateGUIState calls reach updateUi.
 * Disarming unbinds, stops the service and, unless the "supporter" preference is set, shows a
 * loaded interstitial. onStop drops the callback and the binding, and onResume binds again while
 * armed; the views from onCreateView must exist before any UI method runs.
 */
package com.nordara.psa.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.alarm.AlarmSounds;
import app.alarm.BillingManager;
import app.alarm.GuiStateListener;
import app.core.common.ui.home.AdsInitializationListener;
import app.core.common.ui.home.BannerAdListener;
import app.core.common.ui.home.HomeViewModel;
import app.core.common.ui.home.InterstitialAdListener;

import com.nordara.psa.AlarmService;
import com.nordara.psa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

/**
 * Home screen that arms and disarms the alarm. Arming starts and binds AlarmService; it registers
 * as the service's GuiStateListener so the service can refresh this UI.
 */
public class HomeFragment extends Fragment implements GuiStateListener {

    public static final int zeroValue = 0;

    public TextView statusText;
    public Button armButton;
    public Button disarmButton;

    /**
     * Mode name sent to the service as the "RunningMode" extra when arming. Tab selection replaces
     * it with the enum's string form.
     */
    public String runningMode = "MOTION";

    /**
     * True while onCreateView restores the tab for the current state, so that programmatic
     * selection shows no toast and is not rejected as a change made while armed.
     */
    public boolean isInitializing;
    public TabLayout tabLayout;

    public View rootView;

    public AlarmService alarmService;
    public SharedPreferences preferences;

    /**
     * Guards unbindService so it runs only while a binding exists. It is set on connect and
     * cleared on disconnect, on disarm and in onStop.
     */
    public boolean isServiceBound = false;
    public AdView adView;
    public InterstitialAd interstitialAd;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast requires AlarmService.onBind to return its ServiceBinder. Passing this
            // fragment to setCallbacks lets the service refresh the screen through updateGUIState.
            AlarmService.ServiceBinder binder = (AlarmService.ServiceBinder) iBinder;
            alarmService = binder.getServiceInstance();
            isServiceBound = true;
            alarmService.setCallbacks(HomeFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; alarmService still holds the last instance.
            isServiceBound = false;
        }
    };

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        HomeViewModel homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        statusText = rootView.findViewById(R.id.text_home);
        homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                statusText.setText(s);
            }
        });

        // Set before the listener is attached and state is restored, because restoring selects a
        // tab and fires onTabSelected.
        isInitializing = true;

        tabLayout = rootView.findViewById(R.id.tabs);

        tabLayout.addOnTabSelectedListener(
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // While armed, a user tab change is undone by selecting the tab at
                    // Mode.getValue(selectedMode) again, so the mode cannot change under a running
                    // service.
                    if (AlarmService.hasAlarmServiceStarted && !isInitializing) {
                        tabLayout.getTabAt(AlarmSounds.Mode.
                                getValue(AlarmSounds.selectedMode)).select();
                        Toast.makeText(HomeFragment.this.getContext(), "Cannot change mode while armed.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The tab position maps to a mode through Mode.fromPosition. Both the
                        // shared selectedMode and the local runningMode string are updated, so the
                        // next arm uses this mode.
                        int position = tab.getPosition();
                        AlarmSounds.selectedMode = AlarmSounds.Mode.
                                fromPosition(position);
                        runningMode = AlarmSounds.Mode.fromPosition(position).toString();
                        if (!isInitializing) {
                            Toast.makeText(HomeFragment.this.getContext(), "Mode set to " + AlarmSounds.Mode.fromPosition(position).toString().toLowerCase(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            }
        );

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        armButton = rootView.findViewById(R.id.arm_button);
        armButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Home Fragment", "Arm button clicked!");
                    // Clicks while the static flag reports a started service do nothing.
                    // BIND_AUTO_CREATE alone would tie the service's life to the binding; the
                    // explicit start keeps it alive after onStop unbinds. From O on, the start
                    // must go through startForegroundService.
                    if (!AlarmService.hasAlarmServiceStarted) {
                        Intent startServiceIntent = new Intent(getContext(), AlarmService.class);
                        startServiceIntent.putExtra("RunningMode", runningMode);
                        getActivity().bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().
                                    startForegroundService(startServiceIntent);
                        }
                        else {
                            getActivity().startService(startServiceIntent);
                        }
                        // The UI switches to armed at once rather than waiting for
                        // onServiceConnected.
                        setArmedUi();

                    }
                }
        });

        disarmButton = rootView.findViewById(R.id.disarm_button);
        disarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Home Fragment", "Disarm button clicked!");
                    Intent stopServiceIntent = new Intent(getContext(), AlarmService.class);
                    // A service started and also bound with BIND_AUTO_CREATE is not destroyed by
                    // stopService until it is unbound, so unbinding comes first.
                    if (isServiceBound) {
                        getActivity().unbindService(serviceConnection);
                        isServiceBound = false;
                    }
                    getActivity().stopService(stopServiceIntent);
                    setDisarmedUi();

                    // show ad
                    if (!preferences.getBoolean("supporter", false)) {
                        // The interstitial is shown only once it has finished loading. It stays
                        // null for supporters, who skip this block anyway.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Log.i("Interstitial Ad", "Ad was not loaded or null");
                        }
                    }
                }
        });

        // Restores the view for a service that is already running. For example, "CHARGER" selects
        // the tab at Mode.getValue(CHARGER), while an unrecognised name selects the motion tab.
        if (AlarmService.hasAlarmServiceStarted) {
            String running = AlarmService.runningMode;
            // Unknown modes fall back to motion
            AlarmSounds.Mode mode;
            switch (running) {
                case "PICKPOCKET":
                    mode = AlarmSounds.Mode.PICKPOCKET;
                    break;
                case "CHARGER":
                    mode = AlarmSounds.Mode.CHARGER;
                    break;
                case "MOTION":
                default:
                    mode = AlarmSounds.Mode.MOTION;
                    break;
            }
            tabLayout.getTabAt(AlarmSounds.Mode.getValue(mode)).select();
            setArmedUi();
        } else {
            setDisarmedUi();
        }
        // From here on, tab events count as user actions and get checks and toasts.
        isInitializing = false;

        // Billing is configured each time the view is created.
        BillingManager.getInstance().configureBilling(getContext());

        // With the "supporter" preference set, the banner is hidden and no ad SDK setup runs,
        // which leaves adView and interstitialAd null.
        if (preferences.getBoolean("supporter", false)) {
            rootView.findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getContext(), new AdsInitializationListener(this));
            adView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new BannerAdListener(this));

            // Interstitial ad
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); // ad ID
            interstitialAd.loadAd(new AdRequest.Builder().build()); // returns void

            // Both ad listeners receive this fragment.
            interstitialAd.setAdListener(new InterstitialAdListener(this));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("Resume", "On Resume called!");
        // The theme is applied to the host activity on every resume.
        getActivity().setTheme(R.style.AppTheme_NoActionBar);
        updateUi();

        // While armed, the UI is refreshed once more a second after resuming, to pick up service
        // flags that change just after the first refresh. The service is bound again, as onStop
        // unbound it, so its callbacks reach this screen; flag 0 leaves stopping it to disarm.
        if (AlarmService.hasAlarmServiceStarted) {
            if (!isServiceBound)
                getActivity().bindService(new Intent(getContext(), AlarmService.class), serviceConnection, 0);
            // The Handler takes the main looper, because onResume runs on the main thread. The
            // delayed refresh is not cancelled if the fragment stops first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUi();
                }
            }, 1000L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The callback is cleared before unbinding so the service stops calling into a fragment
        // that is no longer visible. The started service keeps running.
        if (isServiceBound) {
            alarmService.setCallbacks(null);
            getActivity().unbindService(serviceConnection);
            isServiceBound = false;
        }
    }

    /**
     * Shows only the arm button. The status text follows hasMonitoringBeenActivated, not
     * hasAlarmServiceStarted.
     */
    public final void setDisarmedUi() {
        armButton.setVisibility(View.VISIBLE);
        disarmButton.setVisibility(View.GONE);
        updateStatusText();
    }

    @Override
    public void updateGUIState() {
        updateUi();
    }

    /**
     * Only the disarmed branch reselects the tab for AlarmSounds.selectedMode; the armed branch
     * leaves the tabs alone.
     */
    public final void updateUi() {
        if (AlarmService.hasAlarmServiceStarted) {
            setArmedUi();
        } else {
            setDisarmedUi();
            tabLayout.getTabAt(AlarmSounds.Mode.
                    getValue(AlarmSounds.selectedMode)).select();
        }
    }

    /**
     * The text follows hasMonitoringBeenActivated, so the armed layout can still show the inactive
     * text until monitoring begins. getString throws IllegalStateException when the fragment is
     * not attached to a context, for example when a delayed refresh runs after detach; that case
     * is only logged.
     */
    public final void updateStatusText() {
        try {
            if (AlarmService.hasMonitoringBeenActivated) {
                statusText.setText(getString(R.string.home_fragment_active));
            } else {
                statusText.setText(getString(R.string.home_fragment_inactive));
            }
        } catch (IllegalStateException ise) {
            Log.w("Update Text", ise.getMessage());
        }
    }

    /**
     * Mirrors setDisarmedUi with the button visibility reversed.
     */
    public final void setArmedUi() {
        armButton.setVisibility(View.GONE);
        disarmButton.setVisibility(View.VISIBLE);
        updateStatusText();
    }
}
