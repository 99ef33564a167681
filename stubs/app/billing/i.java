/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Consume response listener. */
public interface i {
    void onConsumeResponse(g billingResult, String purchaseToken);
}
