/*
 * Wraps a Runnable so that, when executed, the wrapped task goes through
 * VideoSurfaceController.runIfAlive instead of running directly.
 */
package ru.bellevio.android.iptv.common.player;

public final class ProxyRunnable implements Runnable {
    public final VideoSurfaceController controller;
    public final Runnable runnable;

    public ProxyRunnable(VideoSurfaceController controller, Runnable runnable) {
        this.controller = controller;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.controller.runIfAlive(this.runnable);
    }
}
