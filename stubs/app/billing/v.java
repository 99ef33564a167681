/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

/** One SKU of a SKU details query. */
public final class v {
    public final String a;

    public v(String sku) {
        this.a = sku;
    }
}
