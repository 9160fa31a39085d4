/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.media.b_2,
 * the media queue of a media client): a(callback) registers, b(callback) unregisters a callback
 * whose a() is called when an item is loaded into the queue.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {
    private final List<a> callbacks = new CopyOnWriteArrayList<>();

    b_2() {
    }

    public void a(a callback) {
        callbacks.add(callback);
    }

    public void b(a callback) {
        callbacks.remove(callback);
    }

    void changed(Handler handler) {
        handler.post(() -> {
            for (a callback : callbacks)
                callback.a();
        });
    }

    public abstract static class a {
        /** The queue changed. */
        public void a() {
        }
    }
}
