package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

public final class StreamItemConsumer implements Consumer {
    public final MediaPlayerEngine.ErrorInfoListener owner;

    public StreamItemConsumer(MediaPlayerEngine.ErrorInfoListener owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object obj) {
        // The argument must be a PlaybackController, or the cast throws ClassCastException.
        owner.onAudioTrackSelected((PlaybackController) obj);
    }
}
