/*
 * Consumer that casts each accepted value to PlaybackController.TrackItem and reports it through
 * the captured VideoActivity's onPlaybackWarning, as a warning rather than an error.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ActivityTrackConsumer implements Consumer {
    public final VideoActivity activity;

    public ActivityTrackConsumer(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.onPlaybackWarning((PlaybackController.TrackItem) obj);
    }
}
