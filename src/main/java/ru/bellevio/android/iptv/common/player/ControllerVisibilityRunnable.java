/*
 * Deferred task that applies a captured visibility flag to the audio track control of a media
 * controller view.
 */
package ru.bellevio.android.iptv.common.player;

public final class ControllerVisibilityRunnable implements Runnable {

    public final MediaControllerView view;
    public final boolean visible;

    public ControllerVisibilityRunnable(final MediaControllerView view,
                                        final boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // The flag is fixed at construction, so each posted task carries its own value.
        view.updateAudioTrackVisibility(visible);
    }
}
