package ru.bellevio.android.iptv.common.player;

/**
 * Runs the action on the UI thread only while the activity of the surfaces is still alive.
 */
public final class GuardedRunnable implements Runnable {
    public final VideoSurfaceController controller;
    public final Runnable action;

    public GuardedRunnable(VideoSurfaceController controller, Runnable action) {
        this.controller = controller;
        this.action = action;
    }

    @Override
    public void run() {
        controller.runIfAlive(action);
    }
}
