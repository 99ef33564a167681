/*
 * Makes the Home fragment's banner view visible when an ad finishes loading; the fragment's adView
 * must already be non-null when this callback runs.
 */
package app.core.common.ui.home;

import android.view.View;

import com.google.android.gms.ads.AdListener;

import com.nordara.psa.ui.home.HomeFragment;

/**
 * Shows the Home screen's banner once an ad has loaded into it.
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
}
