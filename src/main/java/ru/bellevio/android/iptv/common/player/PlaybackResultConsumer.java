/*
 * Passes each ChannelOptions it receives, together with the held service, to
 * PlaybackService.playFromOptions, so an options result can start playback.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class PlaybackResultConsumer implements Consumer<ChannelOptions> {

    public final PlaybackService m_service;

    public PlaybackResultConsumer(PlaybackService service) {
        m_service = service;
    }

    @Override
    public void accept(ChannelOptions options) {
        PlaybackService.playFromOptions(m_service, options);
    }
}
