/*
 * Binds to a remote service and forwards request parameters to it through one stored binder proxy.
 * The service is found by an intent action built from a byte array and is limited to one package.
 * The inherited flow calls m: with no connection it binds and reports the outcome through k, i or
 * h, and once bound it defers to the superclass. onServiceConnected stores the proxy and calls l,
 * so j needs that field set. Both g and onServiceDisconnected reset the field to null, so the next
 * m binds again.
 */
package app.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import b.b.a.c.a.c_2;
import b.b.a.c.a.d_2;
import b.b.a.c.a.f_2;
import b.b.a.c.a.g_2;
import b.b.a.c.a.i;

public class PlayLicenseChecker extends f_2 implements ServiceConnection
{
    private static final String TAG = PlayLicenseChecker.class.getSimpleName();
    private static final byte[] serviceActionBytes = new byte[]{99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 118, 101, 110, 100, 105, 110, 103, 46, 108, 105, 99, 101, 110, 115, 105, 110, 103, 46, 73, 76, 105, 99, 101, 110, 115, 105, 110, 103, 83, 101, 114, 118, 105, 99, 101};
    private static final String serviceAction = new String(serviceActionBytes);

    private d_2 licensingService;

    public PlayLicenseChecker(Context context, i licenseCheckerCallback, String base64PublicKey)
    {
        super(context, licenseCheckerCallback, base64PublicKey);
    }

    @Override
    protected void g()
    {
        // A null field means nothing is bound, so unbinding is skipped, and the catch lets an
        // already-unbound connection still end with the field cleared.
        if (licensingService != null)
        {
            try
            {
                p.unbindService(this);
            }
            catch (IllegalArgumentException e)
            {
                // Ignoring already unbound service.
            }
            licensingService = null;
        }
    }

    @Override
    protected void j(g_2 authorizationParameters, c_2 callback) throws RemoteException
    {
        licensingService.n0(authorizationParameters.a(), authorizationParameters.b(), callback);
    }

    @Override
    protected void m(g_2 authorizationParameters)
    {
        if (licensingService == null)
        {
            try
            {
                Intent serviceIntent = new Intent(serviceAction);
                // Setting a package makes the intent explicit, which bindService requires for
                // service intents on current Android versions, and it keeps other apps from
                // resolving the action.
                serviceIntent.setPackage("com.android.vending");
                boolean bindResult = p.bindService(serviceIntent, this,
                        Context.BIND_AUTO_CREATE);

                if (bindResult)
                    k(authorizationParameters);
                else
                    i(authorizationParameters);
            }
            catch (SecurityException e)
            {
                h(authorizationParameters);
            }
        }
        else
            super.m(authorizationParameters);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service)
    {
        licensingService = d_2.a.j(service);
        l();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name)
    {
        // Called when the connection with the service has been unexpectedly
        // disconnected.
        licensingService = null;
    }
}
