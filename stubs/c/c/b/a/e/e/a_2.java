/* Stand-in for the Play Billing client's log and bundle helpers. */
package c.c.b.a.e.e;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    /** The response code a store bundle carries: 0 when it has none, 6 (error) when it is unreadable. */
    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "No bundle came back from the store.");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        b(tag, "Response code of an unknown type: " + code.getClass().getName());
        return 6;
    }

    /** The debug message a store bundle carries, or an empty string. */
    public static String e(Bundle bundle, String tag) {
        String message = bundle == null ? null : bundle.getString("DEBUG_MESSAGE");
        if (message == null) {
            return "";
        }
        a(tag, message);
        return message;
    }

    /** The purchases a store bundle lists, or null when it lists none or one is unreadable. */
    public static List<Purchase> f(Bundle bundle) {
        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle == null ? null : bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null || signatures == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (int index = 0; index < data.size() && index < signatures.size(); index++) {
                purchases.add(new Purchase(data.get(index), signatures.get(index)));
            }
        } catch (JSONException ex) {
            b("BillingClient", "Unreadable purchase: " + ex);
            return null;
        }
        return purchases;
    }
}
