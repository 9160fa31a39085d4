/*
 * Shared stateless consumer that releases whatever playback controller it receives; the argument
 * must be a PlaybackController.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlayerReleaseConsumer implements Consumer {

    public static final PlayerReleaseConsumer INSTANCE;

    static {
        INSTANCE = new PlayerReleaseConsumer();
    }

    private PlayerReleaseConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((PlaybackController) obj).release();
    }
}
