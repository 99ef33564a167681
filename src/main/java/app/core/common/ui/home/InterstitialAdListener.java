/*
 * Keeps the fragment's single interstitial object reusable: a finished load is only logged, and
 * every close at once requests a fresh ad with a default request into that same object.
 */
package app.core.common.ui.home;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.nordara.psa.ui.home.HomeFragment;

/**
 * Loads the Home screen's next interstitial ad once the shown one is closed, so one is ready for
 * the next disarm.
 */
public class InterstitialAdListener extends AdListener {
    private final HomeFragment fragment;

    public InterstitialAdListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        Log.i("Interstitial Ad", "Interstitial ad loaded");
    }

    @Override
    public void onAdClosed() {
        fragment.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
