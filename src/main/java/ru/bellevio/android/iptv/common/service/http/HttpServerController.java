package ru.bellevio.android.iptv.common.service.http;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screens that wait for the local relay. Screens register while resumed; the service
 * hands each ready stream to them on the main thread.
 */
public final class HttpServerController {

    private static final List<HttpServiceCallbacks> callbacks = new ArrayList<>();

    private HttpServerController() {
    }

    public static synchronized void addCallbacks(HttpServiceCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void removeCallbacks(HttpServiceCallbacks callback) {
        callbacks.remove(callback);
    }

    static void notifyStreamReady(Intent intent) {
        List<HttpServiceCallbacks> targets;
        synchronized (HttpServerController.class) {
            targets = new ArrayList<>(callbacks);
        }
        for (HttpServiceCallbacks callback : targets) {
            callback.playFromIntent(intent);
        }
    }
}
