package ru.bellevio.android.iptv.common.loader;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Stateless singleton. Casting the argument means a value that is not a PlayCommand throws
 * ClassCastException.
 */
public final class ChannelsEmptyConsumer implements Consumer {
    public static final ChannelsEmptyConsumer INSTANCE = new ChannelsEmptyConsumer();

    private ChannelsEmptyConsumer() {
    }

    @Override
    public final void accept(final Object o) {
        // Only reads the current filter state; the command itself is not used.
        final PlayCommand command = (PlayCommand) o;
        int state = ChannelListQuery.Filter.state;
    }
}
