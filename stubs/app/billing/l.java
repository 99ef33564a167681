/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the store for a plain buy intent. */
public final class l implements Callable<Bundle> {
    private final d_2 client;
    private final SkuDetails sku;
    private final String skuType;

    public l(d_2 client, SkuDetails sku, String skuType) {
        this.client = client;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() throws Exception {
        return client.f.getBuyIntent(3, client.e.getPackageName(), sku.a(), skuType, null);
    }
}
