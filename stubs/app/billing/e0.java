/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Reports a timed-out acknowledge. */
public final class e0 implements Runnable {
    public final b_2 b;

    public e0(b_2 listener) {
        this.b = listener;
    }

    @Override
    public final void run() {
        b.onAcknowledgePurchaseResponse(t.m);
    }
}
