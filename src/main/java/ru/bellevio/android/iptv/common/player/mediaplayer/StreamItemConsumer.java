package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.BasePlayerController;

public final class StreamItemConsumer implements Consumer {
    public final MediaPlayerEngine.ErrorInfoListener owner;

    public StreamItemConsumer(MediaPlayerEngine.ErrorInfoListener owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object obj) {
        // The argument must be a BasePlayerController, or the cast throws ClassCastException.
        owner.onAudioTrackSelected((BasePlayerController) obj);
    }
}
