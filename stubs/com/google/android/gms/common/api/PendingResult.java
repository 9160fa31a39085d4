/*
 * Stand-in for Google Play services: a request whose result arrives later. The result is handed to
 * a callback on the main thread (b: obfuscated callback i; c: ResultCallback with a time-out).
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult {
    private final h result;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PendingResult(h result) {
        this.result = result;
    }

    public void b(i callback) {
        handler.post(() -> callback.a(result));
    }

    public void c(ResultCallback callback, long time, TimeUnit unit) {
        handler.post(() -> callback.onResult(result));
    }
}
