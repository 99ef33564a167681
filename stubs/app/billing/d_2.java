/* Stand-in for a piece of the Play Billing client that BillingManager drives directly (the served billing library names its members otherwise). */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The billing client: a is its state (0 disconnected, 1 connecting, 2 connected, 3 closed), b the
 * library version it sends, d its broadcast side, e its context, f the bound store service, g the
 * connection to it, and h..q what the store supports.
 */
public final class d_2 extends c_2 {
    public int a;
    public final String b;
    public final x d;
    public final Context e;
    public IInAppBillingService f;
    public s g;
    public boolean h, i, k, l, n, o, p, q;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public d_2(String libraryVersion, Context context, j listener) {
        this.b = libraryVersion != null ? libraryVersion : "3.0.0";
        this.e = context;
        this.d = new x(context, listener);
    }

    /** Whether the client is connected to the store. */
    public boolean a() {
        return a == 2 && f != null && g != null;
    }

    /** The result to report when a call could not even be queued. */
    public g c() {
        return (a == 0 || a == 3) ? t.l : t.j;
    }

    /**
     * Runs the call on the client thread; if it is not done after timeoutMillis, cancels it and
     * runs onTimeout on the main thread. Null when the call could not be queued.
     */
    public <T> Future<T> d(Callable<T> call, long timeoutMillis, final Runnable onTimeout) {
        final Future<T> future;
        try {
            future = executor.submit(call);
        } catch (Exception ex) {
            c.c.b.a.e.e.a_2.b("BillingClient", "Could not queue the billing call: " + ex);
            return null;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    c.c.b.a.e.e.a_2.b("BillingClient", "Billing call timed out.");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, timeoutMillis);
        return future;
    }
}
