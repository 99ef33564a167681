/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Purchases updated listener. */
public interface j {
    void onPurchasesUpdated(g billingResult, List<Purchase> purchases);
}
