/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** Acknowledge parameters: a is the purchase token. */
public final class a_2 {
    public String a;
}
