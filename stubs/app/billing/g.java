/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** A billing result: a is the response code. */
public final class g {
    public int a;
}
