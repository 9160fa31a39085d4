/*
 * Captures one MediaPlayer and hands it to VlcPlaybackController.releaseMediaPlayer when run.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.MediaPlayer;

public final class ReleaseMediaRunnable implements Runnable {
    public final MediaPlayer mediaPlayer;

    public ReleaseMediaRunnable(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run() {
        // Deferred release of the stored player.
        VlcPlaybackController.releaseMediaPlayer(this.mediaPlayer);
    }
}
