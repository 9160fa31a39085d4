/*
 * Builds a Handler on a given Looper with an optional callback; DEFAULT just calls the Handler
 * constructor, and callers can pass another factory instead.
 */
package ru.bellevio.android.iptv.common.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface HandlerFactory {
    HandlerFactory DEFAULT = new HandlerFactory() {
        @Override
        public Handler createHandler(@NonNull Looper looper, @Nullable Handler.Callback callback) {
            return new Handler(looper, callback);
        }
    };

    Handler createHandler(@NonNull Looper looper, @Nullable Handler.Callback callback);
}
