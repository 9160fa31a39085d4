/*
 * Defers a subtitle-track change: the index is fixed at construction, and setSubtitleTrack runs
 * with it only when get is called, which returns that method's result.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Supplier;

public final class SetSubtitleTrackSupplier implements Supplier {

    public final VlcPlaybackController controller;
    public final int index;

    public SetSubtitleTrackSupplier(VlcPlaybackController vlcPlaybackController, int i) {
        this.controller = vlcPlaybackController;
        this.index = i;
    }

    @Override
    public final Object get() {
        return controller.setSubtitleTrack(index);
    }
}
