/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import java.util.concurrent.Callable;

/** Consumes a purchase at the store and reports the result. */
public final class z implements Callable<Void> {
    private final d_2 client;
    private final h params;
    private final i listener;

    public z(d_2 client, h params, i listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        g result = new g();
        result.a = client.f.consumePurchase(3, client.e.getPackageName(), params.a);
        listener.onConsumeResponse(result, params.a);
        return null;
    }
}
