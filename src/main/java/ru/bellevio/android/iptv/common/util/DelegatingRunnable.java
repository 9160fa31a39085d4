/*
 * Wraps another Runnable as a final Runnable whose run forwards directly to the delegate.
 */
package ru.bellevio.android.iptv.common.util;

public final class DelegatingRunnable implements Runnable {

    public final Runnable delegate;

    public DelegatingRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        delegate.run();
    }
}
