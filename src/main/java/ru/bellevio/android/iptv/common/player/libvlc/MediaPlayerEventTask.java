package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.MediaPlayer;

/**
 * Attaches the video views of the screen to a playing player again.
 */
public final class MediaPlayerEventTask implements Runnable {
    public final VlcPlaybackController controller;
    public final MediaPlayer mediaPlayer;

    public MediaPlayerEventTask(VlcPlaybackController controller, MediaPlayer mediaPlayer) {
        this.controller = controller;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        if (!mediaPlayer.isReleased())
            controller.setupPlayer();
    }
}
