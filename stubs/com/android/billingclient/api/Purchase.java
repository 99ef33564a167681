/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package com.android.billingclient.api;

import app.billing.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One purchase as the store reports it: a its JSON, b its signature, c the parsed JSON. */
public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** A purchases query result: a the purchases, b the billing result. */
    public static class a_2 {
        public final List<Purchase> a;
        public final g b;

        public a_2(g billingResult, List<Purchase> purchases) {
            this.b = billingResult;
            this.a = purchases;
        }
    }
}
