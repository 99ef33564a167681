package app.core.common.ui.home;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import com.nordara.psa.ui.home.HomeFragment;

/**
 * Shows the Home screen's banner once an ad has loaded, and hides it when none could be loaded.
 */
public class BannerAdListener extends AdListener {
    private final HomeFragment fragment;

    public BannerAdListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        fragment.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("Banner Ad", "Banner ad failed to load: " + errorCode);
        fragment.adView.setVisibility(View.GONE);
    }
}
