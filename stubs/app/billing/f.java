/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/** Billing flow parameters, as BillingManager sets them. */
public final class f {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
