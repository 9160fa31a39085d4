package ru.bellevio.android.iptv.common.tvg;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

/**
 * Pairs a channel with the options built from the same database row.
 */
public class ChannelData {
    private final iptv.lib.playlist.model.Channel channel;
    private final ChannelOptions source;

    public ChannelData(iptv.lib.playlist.model.Channel channel, ChannelOptions source) {
        this.channel = channel;
        this.source = source;
    }

    public iptv.lib.playlist.model.Channel getChannel() {
        return channel;
    }

    public ChannelOptions getSource() {
        return source;
    }
}
