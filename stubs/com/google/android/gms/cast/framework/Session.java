/*
 * Stand-in for the Google Cast SDK: a session with a receiver device. b() is the session id,
 * d() whether it is connected.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {
    private final String sessionId;
    private boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The session id. */
    public String b() {
        return sessionId;
    }

    /** Whether the session is connected. */
    public boolean d() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
