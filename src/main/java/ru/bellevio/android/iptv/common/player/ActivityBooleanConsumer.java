/*
 * Consumer that casts each accepted value to Boolean and passes it to the captured VideoActivity's
 * onPlaybackPausedChanged.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ActivityBooleanConsumer implements Consumer {
    public final VideoActivity activity;

    public ActivityBooleanConsumer(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        this.activity.onPlaybackPausedChanged((Boolean) obj);
    }
}
