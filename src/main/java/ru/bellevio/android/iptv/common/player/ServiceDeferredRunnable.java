/*
 * Runnable that, when run, asks the host to show its pause frame, passing on the captured action.
 */
package ru.bellevio.android.iptv.common.player;

public final class ServiceDeferredRunnable implements Runnable {
    public final VideoSurfaceController host;
    public final Runnable action;

    public ServiceDeferredRunnable(VideoSurfaceController host, Runnable action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void run() {
        this.host.showPauseFrame(this.action);
    }
}
