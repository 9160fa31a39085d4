/*
 * Implements MediaControllerView.ControlListener while holding only the activity, and declares no
 * methods of its own.
 */
package ru.bellevio.android.iptv.common.player;

public final class VideoControlListener implements MediaControllerView.ControlListener {
    public final VideoActivity activity;

    public VideoControlListener(VideoActivity activity) {
        this.activity = activity;
    }
}
