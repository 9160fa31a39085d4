/*
 * Consumer that completes attachVideoView once a SurfaceView exists. The controller, media player,
 * runnable and host are captured up front, and accept passes the received SurfaceView as the last
 * argument. Any non-SurfaceView argument fails the cast.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.view.SurfaceView;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class SurfaceAttachConsumer implements Consumer {
    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;
    public final Runnable callback;
    public final PlayerHost host;

    public SurfaceAttachConsumer(VlcPlaybackController vlcPlaybackController, MediaPlayer mediaPlayer, Runnable runnable, PlayerHost playerHost) {
        this.controller = vlcPlaybackController;
        this.mediaPlayer = mediaPlayer;
        this.callback = runnable;
        this.host = playerHost;
    }

    @Override
    public final void accept(Object obj) {
        this.controller.attachVideoView(this.mediaPlayer, this.callback, this.host, (SurfaceView) obj);
    }
}
