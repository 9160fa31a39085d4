/*
 * Exposes the controller's getSubtitleTracks as a Supplier, so the track list is read each time
 * get is called, not when the supplier is created.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Supplier;

public final /* synthetic */ class SubtitleTracksSupplier implements Supplier {

    public final VlcPlaybackController controller;

    public /* synthetic */ SubtitleTracksSupplier(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final Object get() {
        return controller.getSubtitleTracks();
    }
}
