/*
 * Consumer that passes the PlayerHost it receives to unregisterPlaybackCallback on the bound
 * VlcPlaybackController; any other argument type fails the cast.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class PlayerEventConsumer implements Consumer {
    public final VlcPlaybackController controller;

    public PlayerEventConsumer(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final void accept(Object obj) {
        this.controller.unregisterPlaybackCallback((PlayerHost) obj);
    }
}
