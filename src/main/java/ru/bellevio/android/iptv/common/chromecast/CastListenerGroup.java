/*
 * Fans every SessionManagerListener callback out to a list of registered listeners, so several
 * listeners can share one registration with the Cast framework. Each dispatch loops over a fresh
 * copy of the list. Callback i first injects a call to n if n has not been delivered yet, and
 * sessionStarted, set at the end of n, records that it has.
 */
package ru.bellevio.android.iptv.common.chromecast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

public class CastListenerGroup implements SessionManagerListener {
    /**
     * Raw list in registration order. Duplicates are kept, so a listener added twice gets each
     * callback twice, and removeListener drops only its first occurrence.
     */
    private final List listeners = new ArrayList<>();
    private boolean sessionStarted;

    /**
     * The snapshot lets a listener add or remove listeners while it is being notified without a
     * ConcurrentModificationException; such changes apply from the next callback on.
     */
    private List copyListeners() {
        return new ArrayList<>(listeners);
    }

    public void addListener(SessionManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void c(@NonNull Session session, @NonNull String sessionId) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.c(session, sessionId);
        }
    }

    public void removeListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void f(@NonNull Session session, int error) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.f(session, error);
        }
    }

    @Override
    public void g(@NonNull Session session, @NonNull String sessionId) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.g(session, sessionId);
        }
    }

    @Override
    public void h(@NonNull Session session, int reason) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.h(session, reason);
        }
    }

    @Override
    public void i(@NonNull Session session, int error) {
        // Example: if i arrives before any n, every listener first receives n, then i, and
        // sessionStarted becomes true. Nothing in this class clears it, so later i calls go
        // straight to the loop.
        if (!sessionStarted) {
            n(session);
        }

        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.i(session, error);
        }
    }

    @Override
    public void j(@NonNull Session session, boolean wasSuspended) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.j(session, wasSuspended);
        }
    }

    @Override
    public void l(@NonNull Session session, int error) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.l(session, error);
        }
    }

    @Override
    public void m(@NonNull Session session) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.m(session);
        }
    }

    @Override
    public void n(@NonNull Session session) {
        for (SessionManagerListener listener : (ArrayList<SessionManagerListener>) copyListeners()) {
            listener.n(session);
        }

        // Set only after every listener has returned from n, so a listener that throws leaves it
        // false and the next i injects n again.
        sessionStarted = true;
    }
}
