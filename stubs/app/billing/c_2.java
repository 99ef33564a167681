/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** The billing client type. */
public abstract class c_2 {
}
