/*
 * Consumer that stops the captured MediaPlayer and ignores its argument; unlike
 * StopPlayerConsumer, it does not check first whether the player was released.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import org.videolan.libvlc.MediaPlayer;

public final class StopMediaConsumer implements Consumer {
    public final MediaPlayer mediaPlayer;

    public StopMediaConsumer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void accept(Object obj) {
        this.mediaPlayer.stop();
    }
}
