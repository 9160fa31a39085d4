/*
 * Consumer that passes the captured codec mode and the accepted Boolean to the service's
 * onCastReconnected, so the mode is fixed when built.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class PlaybackFlagConsumer implements Consumer {
    public final PlaybackService service;
    public final PlayerSettings.CodecMode state;

    public PlaybackFlagConsumer(PlaybackService service, PlayerSettings.CodecMode state) {
        this.service = service;
        this.state = state;
    }

    @Override
    public final void accept(Object obj) {
        this.service.onCastReconnected(this.state, (Boolean) obj);
    }
}
