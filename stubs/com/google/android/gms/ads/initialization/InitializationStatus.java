/* Stand-in for the Google Mobile Ads SDK (no ad service here): no network; an ad "loads" at once and reports to its listener. */
package com.google.android.gms.ads.initialization;

/**
 * The SDK interface declares getAdapterStatusMap; this one is empty.
 */
public interface InitializationStatus {
}
