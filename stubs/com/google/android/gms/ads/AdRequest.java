/* Stand-in for the Google Mobile Ads SDK (no ad service here): no network; an ad "loads" at once and reports to its listener. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
