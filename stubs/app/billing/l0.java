/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Asks the store for a buy intent that replaces the subscription in flowParams.c. */
public final class l0 implements Callable<Bundle> {
    private final d_2 client;
    private final f flowParams;
    private final SkuDetails sku;

    public l0(d_2 client, f flowParams, SkuDetails sku) {
        this.client = client;
        this.flowParams = flowParams;
        this.sku = sku;
    }

    @Override
    public Bundle call() throws Exception {
        Bundle extraParams = new Bundle();
        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(flowParams.c)));
        return client.f.getBuyIntent(5, client.e.getPackageName(), sku.a(), "subs", extraParams);
    }
}
