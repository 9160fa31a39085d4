/*
 * Wraps the controller's detachSurface as a Consumer; each accepted object is cast to PlayerHost,
 * so any other argument type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class DetachSurfaceConsumer implements Consumer {
    public final VlcPlaybackController controller;

    public DetachSurfaceConsumer(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final void accept(Object obj) {
        controller.detachSurface((PlayerHost) obj);
    }
}
