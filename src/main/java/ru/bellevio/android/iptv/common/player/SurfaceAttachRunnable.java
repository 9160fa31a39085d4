/*
 * Adds a prepared SurfaceView to the controller's container at index 0 when run; createSurface
 * posts it to the UI thread.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.SurfaceView;

public final class SurfaceAttachRunnable implements Runnable {
    public final VideoSurfaceController controller;
    public final SurfaceView surfaceView;

    public SurfaceAttachRunnable(VideoSurfaceController controller, SurfaceView surfaceView) {
        this.controller = controller;
        this.surfaceView = surfaceView;
    }

    @Override
    public final void run() {
        controller.addSurfaceView(surfaceView);
    }
}
