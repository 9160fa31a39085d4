package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Captures the MediaPlayer at construction; accept passes that same instance, with the supplied
 * PlaybackController, to releasePlayerSync.
 */
public final /* synthetic */ class ReleasePlayerSyncConsumer implements Consumer {

    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;

    public /* synthetic */ ReleasePlayerSyncConsumer(VlcPlaybackController vlcPlaybackController, MediaPlayer mediaPlayer2) {
        this.controller = vlcPlaybackController;
        this.mediaPlayer = mediaPlayer2;
    }

    @Override
    public final void accept(Object obj) {
        controller.releasePlayerSync(mediaPlayer, (PlaybackController) obj);
    }
}
