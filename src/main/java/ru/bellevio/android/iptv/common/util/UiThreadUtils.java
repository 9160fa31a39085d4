/*
 * Runs a task on the main thread. When the caller is already on it, the task runs at once; from
 * any other thread it is posted through a shared main-looper Handler and runs later.
 */
package ru.bellevio.android.iptv.common.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class UiThreadUtils {

    public static final int NONE = 0;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(@NonNull Runnable runnable) {
        // Running inline on the main thread means the task finishes before this method returns,
        // whereas a posted task runs after.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
