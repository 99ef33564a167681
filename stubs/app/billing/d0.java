/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import java.util.concurrent.Callable;

/** Acknowledges a purchase at the store and reports the result. */
public final class d0 implements Callable<Void> {
    private final d_2 client;
    private final a_2 params;
    private final b_2 listener;

    public d0(d_2 client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        g result = new g();
        result.a = c.c.b.a.e.e.a_2.d(client.f.acknowledgePurchase(9, client.e.getPackageName(), params.a), "BillingClient");
        listener.onAcknowledgePurchaseResponse(result);
        return null;
    }
}
