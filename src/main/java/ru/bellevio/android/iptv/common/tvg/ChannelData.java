/*
 * Immutable pair of a playlist channel and the ChannelOptions built from the same database row;
 * ChannelLoader produces it and ProgramListLoader hands it to onDataLoaded.
 */
package ru.bellevio.android.iptv.common.tvg;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public class ChannelData {
    private final app.playlist.Channel channel;
    private final ChannelOptions source;

    public ChannelData(app.playlist.Channel channel, ChannelOptions source) {
        this.channel = channel;
        this.source = source;
    }

    public app.playlist.Channel getChannel() {
        return channel;
    }

    public ChannelOptions getSource() {
        return source;
    }
}
