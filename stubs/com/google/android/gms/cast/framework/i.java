/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.i, the session
 * manager). a(listener, type) adds a listener, c() is the current session.
 *
 * No device is ever discovered, so no session starts by itself. startSession(device) starts one
 * (what choosing the device in the cast dialog does) and endCurrentSession ends it; listeners get
 * the same callbacks in the same order as for a real device. resumeSession() resumes the current one.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class i {
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private c_2 current;

    i() {
    }

    /** Adds a listener for sessions of the given type. */
    public void a(SessionManagerListener listener, Class<?> sessionType) {
        listeners.add(new Registration(listener, sessionType));
    }

    /** The current session, or null. */
    public c_2 c() {
        return current;
    }

    /** Starts a session on the device, ending the current one first. */
    public void startSession(CastDevice device) {
        if (current != null)
            endCurrentSession(true);
        c_2 session = new c_2(UUID.randomUUID().toString(), device);
        current = session;
        for (Registration r : listeners)
            if (r.accepts(session))
                r.listener.m(session);
        session.start();
        for (Registration r : listeners)
            if (r.accepts(session))
                r.listener.c(session, session.b());
    }

    /** Resumes the current session, as the SDK does for an app that comes back to a session still playing. */
    public void resumeSession() {
        c_2 session = current;
        for (Registration r : listeners)
            if (session != null && r.accepts(session))
                r.listener.j(session, false);
    }

    /** Ends the current session, if any. */
    public void endCurrentSession(boolean stopCasting) {
        c_2 session = current;
        if (session == null)
            return;
        for (Registration r : listeners)
            if (r.accepts(session))
                r.listener.n(session);
        session.end();
        current = null;
        for (Registration r : listeners)
            if (r.accepts(session))
                r.listener.i(session, 0);
    }

    private static final class Registration {
        final SessionManagerListener listener;
        final Class<?> type;

        Registration(SessionManagerListener listener, Class<?> type) {
            this.listener = listener;
            this.type = type;
        }

        boolean accepts(Session session) {
            return type == null || type.isInstance(session);
        }
    }
}
