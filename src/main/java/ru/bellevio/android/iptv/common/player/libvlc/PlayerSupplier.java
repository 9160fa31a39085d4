/*
 * Supplier that, on each get, calls VlcPlaybackController.selectAudioTrack with the captured index
 * and media player and returns whatever that call returns.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Supplier;

import org.videolan.libvlc.MediaPlayer;

public final class PlayerSupplier implements Supplier {
    public final int index;
    public final MediaPlayer mediaPlayer;

    public PlayerSupplier(int i, MediaPlayer mediaPlayer) {
        this.index = i;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final Object get() {
        return VlcPlaybackController.selectAudioTrack(this.index, this.mediaPlayer);
    }
}
