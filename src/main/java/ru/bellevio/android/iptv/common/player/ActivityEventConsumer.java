/*
 * Consumer that casts each accepted value to PlaybackController.TrackItem and reports it through
 * the captured VideoActivity's onPlaybackError.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ActivityEventConsumer implements Consumer {
    public final VideoActivity activity;

    public ActivityEventConsumer(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.onPlaybackError((PlaybackController.TrackItem) obj);
    }
}
