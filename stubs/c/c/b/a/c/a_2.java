/* Stand-in for a Play services binder-backed interface that StringHelper names: a_3.n0 wraps a binder. */
package c.c.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {
    String DESCRIPTOR = "c.c.b.a.c.a_2";

    final class a_3 {
        private a_3() {
        }

        /** The binder's own interface when it has one, else a wrapper of it; null stays null. */
        public static a_2 n0(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new a_2() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
