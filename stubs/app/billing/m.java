/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

/** Queries the store for the purchases of one SKU type. */
public final class m implements Callable<Purchase.a_2> {
    private final d_2 client;
    private final String skuType;

    public m(d_2 client, String skuType) {
        this.client = client;
        this.skuType = skuType;
    }

    @Override
    public Purchase.a_2 call() throws Exception {
        // Makes one getPurchases call; the Play Billing library keeps paging through continuation
        // tokens.
        Bundle response = client.f.getPurchases(3, client.e.getPackageName(), skuType);
        g result = new g();
        result.a = c.c.b.a.e.e.a_2.d(response, "BillingClient");
        return new Purchase.a_2(result, result.a == 0 ? c.c.b.a.e.e.a_2.f(response) : null);
    }
}
