/*
 * Runs a delegate Runnable and logs any Exception it throws under the AsyncRunner tag instead of
 * propagating it; Errors still propagate.
 */
package ru.bellevio.android.iptv.common.util;

import android.util.Log;

public final class SafeRunnable implements Runnable {
    public final Runnable delegate;

    public SafeRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        try {
            delegate.run();
        } catch (Exception e) {
            Log.e(AsyncRunner.class.getSimpleName(), "Error async runner", e);
        }
    }

}
