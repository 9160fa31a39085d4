/*
 * Consumer that completes a player switch. Given a PlaybackController, it calls switchPlayer on
 * the bound VlcPlaybackController with the captured start parameters and that controller.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;

public final class StartPlayerConsumer implements Consumer {
    public final VlcPlaybackController controller;
    public final PlayerStartParams params;

    public StartPlayerConsumer(VlcPlaybackController vlcPlaybackController, PlayerStartParams playerStartParams) {
        this.controller = vlcPlaybackController;
        this.params = playerStartParams;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a PlaybackController, or the cast throws.
        this.controller.switchPlayer(this.params, (PlaybackController) obj);
    }
}
