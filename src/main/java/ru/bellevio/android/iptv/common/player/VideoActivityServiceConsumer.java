/*
 * Receives a bound service object, casts it to PlaybackService and gives it to the video activity;
 * any other type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class VideoActivityServiceConsumer implements Consumer {
    public final VideoActivity activity;

    public VideoActivityServiceConsumer(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object service) {
        activity.setPlaybackService((PlaybackService) service);
    }
}
