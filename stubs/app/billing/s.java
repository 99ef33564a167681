/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/** The connection to the store billing service: fills the client and reports to the state listener. */
public final class s implements ServiceConnection {
    private final d_2 client;
    private final e listener;

    public s(d_2 client, e listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * Runs the support checks and reports the result on the calling thread, whereas the Play
     * Billing library runs this setup on a background thread and reports on the main thread.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        c.c.b.a.e.e.a_2.a("BillingClient", "Billing service connected.");
        IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = client.e.getPackageName();
        g result;
        try {
            client.h = service.isBillingSupported(3, packageName, "subs") == 0;
            client.i = service.isBillingSupported(5, packageName, "subs") == 0;
            client.k = service.isBillingSupported(6, packageName, "inapp") == 0;
            client.l = service.isBillingSupported(9, packageName, "inapp") == 0;
            client.n = service.isBillingSupported(12, packageName, "inapp") == 0;
            client.o = service.isBillingSupported(15, packageName, "inapp") == 0;
            client.p = service.isBillingSupported(17, packageName, "inapp") == 0;
            client.f = service;
            client.a = 2;
            result = service.isBillingSupported(3, packageName, "inapp") == 0 ? t.k : t.c;
        } catch (RemoteException | RuntimeException ex) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Billing service setup failed: " + ex);
            client.f = null;
            client.a = 0;
            result = t.l;
        }
        listener.onBillingSetupFinished(result);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        c.c.b.a.e.e.a_2.b("BillingClient", "Billing service disconnected.");
        client.f = null;
        client.a = 0;
        listener.onBillingServiceDisconnected();
    }
}
