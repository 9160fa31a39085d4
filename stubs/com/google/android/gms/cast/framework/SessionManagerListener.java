/*
 * Stand-in for the Google Cast SDK: listener of session changes. m starting, c started,
 * f start failed, g resuming, j resumed, l resume failed, h suspended, n ending, i ended.
 */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener {
    void c(Session session, String sessionId);

    void f(Session session, int error);

    void g(Session session, String sessionId);

    void h(Session session, int reason);

    void i(Session session, int error);

    void j(Session session, boolean wasSuspended);

    void l(Session session, int error);

    void m(Session session);

    void n(Session session);
}
