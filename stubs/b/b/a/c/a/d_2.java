/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.d_2): the licensing service bound
 * from the Play Store app. The stand-in cannot speak that service's protocol, so a bound binder
 * gives a service whose every request fails with a RemoteException (the check then refuses).
 */
package b.b.a.c.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface d_2 {
    void n0(long nonce, String packageName, c_2 listener) throws RemoteException;

    abstract class a {
        static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

        /** Wraps a bound binder; null for a null binder. */
        public static d_2 j(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof d_2)
                return (d_2) local;
            return (nonce, packageName, listener) -> {
                throw new RemoteException("licensing service protocol not available");
            };
        }
    }
}
