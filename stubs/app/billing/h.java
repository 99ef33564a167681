/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Consume parameters: a is the purchase token. */
public final class h {
    public String a;
}
