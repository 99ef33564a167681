/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Reports a timed-out consume. */
public final class a0 implements Runnable {
    public final i b;
    public final h c;

    public a0(i listener, h params) {
        this.b = listener;
        this.c = params;
    }

    @Override
    public final void run() {
        b.onConsumeResponse(t.m, c.a);
    }
}
