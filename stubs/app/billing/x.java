/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.content.Context;

public final class x {
    public final Context a;
    public final w b;

    /**
     * The context is assigned before w is built from this, so it is already set by the time w
     * receives the object.
     */
    public x(Context  context, j listener) {
        this.a = context;
        this.b = new w(this, listener);
    }
}
