/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Acknowledge purchase response listener. */
public interface b_2 {
    void onAcknowledgePurchaseResponse(g billingResult);
}
