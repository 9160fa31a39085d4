/*
 * Runnable that, when run, asks the host to capture a screenshot, passing on the captured action.
 */
package ru.bellevio.android.iptv.common.player;

public final class ServiceStopRunnable implements Runnable {
    public final VideoSurfaceController host;
    public final Runnable action;

    public ServiceStopRunnable(VideoSurfaceController host, Runnable action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void run() {
        this.host.captureScreenshot(this.action);
    }
}
