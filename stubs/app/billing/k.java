/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** SKU details response listener. */
public interface k {
    void onSkuDetailsResponse(g billingResult, List<SkuDetails> skuDetails);
}
