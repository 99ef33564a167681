/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the store for a buy intent with extra parameters. */
public final class k0 implements Callable<Bundle> {
    private final d_2 client;
    private final int apiVersion;
    private final SkuDetails sku;
    private final String skuType;
    private final Bundle extraParams;

    public k0(d_2 client, int apiVersion, SkuDetails sku, String skuType, f flowParams, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.skuType = skuType;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() throws Exception {
        return client.f.getBuyIntent(apiVersion, client.e.getPackageName(), sku.a(), skuType, extraParams);
    }
}
