package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Captures the MediaPlayer at construction; accept passes that same instance, with the supplied
 * PlaybackController, to releasePlayerSync.
 */
public final class ReleasePlayerSyncConsumer implements Consumer {

    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;

    public ReleasePlayerSyncConsumer(VlcPlaybackController vlcPlaybackController, MediaPlayer mediaPlayer) {
        this.controller = vlcPlaybackController;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void accept(Object obj) {
        controller.releasePlayerSync(mediaPlayer, (PlaybackController) obj);
    }
}
