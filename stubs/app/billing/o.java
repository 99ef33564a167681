/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Queries the store for SKU details and reports them to the listener. */
public final class o implements Callable<Void> {
    private final d_2 client;
    private final String skuType;
    private final List<v> skus;
    private final k listener;

    public o(d_2 client, String skuType, List<v> skus, k listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (v sku : skus) {
            ids.add(sku.a);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        // Sends every id in one query, whereas the Play Billing library splits SKU detail queries
        // into batches of 20.
        Bundle response = client.f.getSkuDetails(3, client.e.getPackageName(), skuType, query);
        g result = new g();
        result.a = c.c.b.a.e.e.a_2.d(response, "BillingClient");
        List<SkuDetails> details = null;
        if (result.a == 0) {
            details = new ArrayList<>();
            ArrayList<String> jsons = response.getStringArrayList("DETAILS_LIST");
            if (jsons != null) {
                for (String json : jsons) {
                    details.add(new SkuDetails(json));
                }
            }
        }
        listener.onSkuDetailsResponse(result, details);
        return null;
    }
}
