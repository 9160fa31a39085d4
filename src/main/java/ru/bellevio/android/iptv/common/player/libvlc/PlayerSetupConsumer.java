/*
 * Consumer that defers registerPlaybackCallback until a PlayerHost is known. The controller, media
 * player and runnable are captured at construction, and accept adds the received host as the last
 * argument.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class PlayerSetupConsumer implements Consumer {
    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;
    public final Runnable callback;

    public PlayerSetupConsumer(VlcPlaybackController vlcPlaybackController, MediaPlayer mediaPlayer, Runnable runnable) {
        this.controller = vlcPlaybackController;
        this.mediaPlayer = mediaPlayer;
        this.callback = runnable;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a PlayerHost, or the cast throws.
        this.controller.registerPlaybackCallback(this.mediaPlayer, this.callback, (PlayerHost) obj);
    }
}
