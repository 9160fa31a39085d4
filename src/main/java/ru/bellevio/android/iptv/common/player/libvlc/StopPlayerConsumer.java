/*
 * Consumer that stops the captured MediaPlayer and ignores its argument, skipping the stop when
 * the player has already been released.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

public final class StopPlayerConsumer implements Consumer {
    public final MediaPlayer mediaPlayer;

    public StopPlayerConsumer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void accept(Object obj) {
        if (!this.mediaPlayer.isReleased()) {
            this.mediaPlayer.stop();
        }
    }
}
