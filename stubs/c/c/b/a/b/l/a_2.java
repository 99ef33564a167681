/* Stand-in for the Play services log helper that StringHelper names. */
package c.c.b.a.b.l;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void N0(String message, Throwable cause) {
        Log.e("RemoteException", message, cause);
    }
}
