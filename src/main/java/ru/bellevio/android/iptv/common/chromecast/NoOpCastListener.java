/*
 * Listener whose nine callbacks all have empty bodies.
 */
package ru.bellevio.android.iptv.common.chromecast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * None of the methods is final, so a subclass can override only the callbacks it needs and let the
 * rest stay silent.
 */
public class NoOpCastListener implements SessionManagerListener {
    @Override
    public void c(@NonNull Session session, @NonNull String sessionId) {

    }

    @Override
    public void f(@NonNull Session session, int error) {

    }

    @Override
    public void g(@NonNull Session session, @NonNull String sessionId) {

    }

    @Override
    public void h(@NonNull Session session, int reason) {

    }

    @Override
    public void i(@NonNull Session session, int error) {

    }

    @Override
    public void j(@NonNull Session session, boolean wasSuspended) {

    }

    @Override
    public void l(@NonNull Session session, int error) {

    }

    @Override
    public void m(@NonNull Session session) {

    }

    @Override
    public void n(@NonNull Session session) {

    }
}
