/*
 * Wraps a VideoActivity as a MediaControllerView.PlaybackHost, keeping it in a final,
 * package-visible field.
 */
package ru.bellevio.android.iptv.common.player;

class VideoActivityHolder implements MediaControllerView.PlaybackHost {

    final VideoActivity activity;

    VideoActivityHolder(VideoActivity activity) {
        this.activity = activity;
    }
}
