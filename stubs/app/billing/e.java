/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Billing client state listener. */
public interface e {
    void onBillingSetupFinished(g billingResult);

    void onBillingServiceDisconnected();
}
