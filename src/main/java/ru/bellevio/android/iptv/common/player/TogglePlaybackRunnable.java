/*
 * Toggles playback on the bound PlaybackService when run, and does nothing if no service is bound
 * at that moment. run never uses the stored activity.
 */
package ru.bellevio.android.iptv.common.player;

public final class TogglePlaybackRunnable implements Runnable {
    public final VideoActivity activity;

    public TogglePlaybackRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlaybackService service = PlaybackServiceConnector.getService();
        if (service != null) {
            service.togglePlayback();
        }
    }
}
