/* Stand-in for the Google Mobile Ads SDK (no ad service here): no network; an ad "loads" at once and reports to its listener. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning, whereas the SDK reports completion later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
