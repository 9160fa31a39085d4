/*
 * Reduces the nine listener callbacks to two hooks: c and j call onSessionStarted, f, h, i and l
 * call onSessionEnded, and g, m and n do nothing. All nine are final, so subclasses react only
 * through the two hooks.
 */
package ru.bellevio.android.iptv.common.chromecast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

public abstract class CastSessionAdapter implements SessionManagerListener {
    /**
     * Reached from both c and j, so implementations must tolerate being called again with no end
     * in between.
     */
    protected abstract void onSessionStarted(Session session);
    protected abstract void onSessionEnded();

    @Override
    public final void c(@NonNull Session session, @NonNull String sessionId) {
        onSessionStarted(session);
    }

    @Override
    public final void f(@NonNull Session session, int error) {
        onSessionEnded();
    }

    @Override
    public final void g(@NonNull Session session, @NonNull String sessionId) {

    }

    @Override
    public final void h(@NonNull Session session, int reason) {
        onSessionEnded();
    }

    @Override
    public final void i(@NonNull Session session, int error) {
        onSessionEnded();
    }

    @Override
    public final void j(@NonNull Session session, boolean wasSuspended) {
        onSessionStarted(session);
    }

    @Override
    public final void l(@NonNull Session session, int error) {
        onSessionEnded();
    }

    @Override
    public final void m(@NonNull Session session) {

    }

    @Override
    public final void n(@NonNull Session session) {

    }
}
