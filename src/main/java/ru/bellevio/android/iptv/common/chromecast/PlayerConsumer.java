/*
 * Adapts a Consumer callback into ChromecastBar.onPlayerChanged by casting each value to
 * PlayCommand. A null value passes straight through and hides the bar.
 */
package ru.bellevio.android.iptv.common.chromecast;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class PlayerConsumer implements Consumer {
    public final ChromecastBar listener;

    public PlayerConsumer(ChromecastBar listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object onPlayerChanged) {
        this.listener.onPlayerChanged((PlayCommand) onPlayerChanged);
    }
}
