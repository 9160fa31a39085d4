/*
 * Adapts the Consumer callback of loadAdjacentChannel: it casts the result to ChannelOptions and
 * starts its playback in the given fragment.
 */
package ru.bellevio.android.iptv.common.player.channels;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class ChannelsConsumer implements Consumer {
    public final ChannelsFragment fragment;

    public ChannelsConsumer(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        ChannelsFragment.applyItem(fragment, (ChannelOptions) o);
    }
}
