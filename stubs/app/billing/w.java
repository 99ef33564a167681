/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the store's purchases-updated broadcast to the listener a; b says whether it is registered. */
public final class w extends BroadcastReceiver {
    public final j a;
    public boolean b;
    public final x c_4;

    public w(x owner, j listener) {
        this.c_4 = owner;
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        g result = new g();
        result.a = c.c.b.a.e.e.a_2.d(intent.getExtras(), "BillingBroadcastManager");
        a.onPurchasesUpdated(result, c.c.b.a.e.e.a_2.f(intent.getExtras()));
    }
}
