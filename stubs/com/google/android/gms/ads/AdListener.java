/* Stand-in for the Google Mobile Ads SDK (no ad service here): no network; an ad "loads" at once and reports to its listener. */
package com.google.android.gms.ads;

/**
 * The SDK class has more callbacks, such as onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
