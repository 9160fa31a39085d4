/*
 * Holds back a VideoSurfaceController.replaceSurface call until it is run, passing the two
 * captured SurfaceViews in their order along with the callback adapter. All four references are
 * fixed at construction and are used unchanged when it runs.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.SurfaceView;

public final class SurfaceBindRunnable implements Runnable {
    public final VideoSurfaceController controller;
    public final SurfaceView firstSurface;
    public final SurfaceView secondSurface;
    public final VideoSurfaceController.SurfaceCallbackAdapter callback;

    public SurfaceBindRunnable(VideoSurfaceController controller, SurfaceView firstSurface, SurfaceView secondSurface, VideoSurfaceController.SurfaceCallbackAdapter callback) {
        this.controller = controller;
        this.firstSurface = firstSurface;
        this.secondSurface = secondSurface;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.controller.replaceSurface(this.firstSurface, this.secondSurface, this.callback);
    }
}
