/*
 * Receives the ads SDK's initialization-complete callback and only writes an info log naming the
 * Home fragment it was built with; the reported status is never inspected.
 */
package app.core.common.ui.home;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.nordara.psa.ui.home.HomeFragment;

/**
 * Told when the ads SDK is initialized for the Home screen.
 */
public class AdsInitializationListener implements OnInitializationCompleteListener {
    private final HomeFragment fragment;

    public AdsInitializationListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        Log.i("Ads", "Mobile ads initialized for " + fragment);
    }
}
