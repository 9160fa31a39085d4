/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.f_2): the base licence checker.
 * checkAccess() queues a check and hands it to m(); subclasses bind their service or server and
 * answer through j(params, listener). No public key is ever made from the given key text and no
 * answer is verified, so every check ends in a refusal (or an application error): nothing lets a
 * check pass.
 */
package b.b.a.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public abstract class f_2 {
    /** Response code reported when the service could not be reached. */
    public static final int ERROR_CONTACTING_SERVER = 257;
    /** Error code reported when the check is not permitted (missing permission). */
    public static final int ERROR_MISSING_PERMISSION = 3;

    protected final Context p;
    /** Background handler on which checks and their answers run. */
    protected final Handler r;

    private final i callback;
    private final Queue<g_2> pending = new ArrayDeque<>();
    private final Set<g_2> checking = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    protected f_2(Context context, i callback, String base64PublicKey) {
        this.p = context;
        this.callback = callback;
        HandlerThread thread = new HandlerThread("license-checker");
        thread.start();
        this.r = new Handler(thread.getLooper());
    }

    /** Starts one licence check; its outcome goes to the callback given to the constructor. */
    public synchronized void checkAccess() {
        m(new g_2(random.nextLong(), p.getPackageName()));
    }

    /** Hook: runs a check. The base queues it and runs the queue at once. */
    protected synchronized void m(g_2 params) {
        k(params);
        l();
    }

    /** Hook: sends one check to the service or server; the answer comes back through the listener. */
    protected abstract void j(g_2 params, c_2 listener) throws RemoteException;

    /** Hook: releases the service connection once no check is running. */
    protected void g() {
    }

    /** Queues a check until the service is connected. */
    protected synchronized void k(g_2 params) {
        pending.add(params);
    }

    /** Runs every queued check. */
    protected synchronized void l() {
        g_2 params;
        while ((params = pending.poll()) != null) {
            checking.add(params);
            try {
                j(params, new Listener(params));
            } catch (RemoteException | RuntimeException e) {
                i(params);
            }
        }
    }

    /** The service could not be bound or reached: the check is refused. */
    protected synchronized void i(g_2 params) {
        finish(params);
        callback.dontAllow(ERROR_CONTACTING_SERVER);
    }

    /** The check is not permitted: reported as an application error. */
    protected synchronized void h(g_2 params) {
        finish(params);
        callback.applicationError(ERROR_MISSING_PERMISSION);
    }

    private void finish(g_2 params) {
        pending.remove(params);
        checking.remove(params);
        if (checking.isEmpty() && pending.isEmpty())
            g();
    }

    private class Listener implements c_2 {
        private final g_2 params;

        Listener(g_2 params) {
            this.params = params;
        }

        @Override
        public void m0(int responseCode, String signedData, String signature) {
            synchronized (f_2.this) {
                if (!checking.contains(params))
                    return;
                finish(params);
            }
            // No key to verify a signature with: whatever the answer, the licence is refused.
            callback.dontAllow(responseCode);
        }
    }
}
