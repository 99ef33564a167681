/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

public final class y implements Runnable {
    public final k b;

    public y(k listener) {
        this.b = listener;
    }


    @Override
    public final void run() {
        // Always reports t.m (a = -3) with null details, whenever it is run.
        b.onSkuDetailsResponse(t.m, null);
    }
}
