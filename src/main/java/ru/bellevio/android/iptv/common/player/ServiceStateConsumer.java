/*
 * Consumer that casts each accepted value to PlaybackController and hands it, with the captured
 * codec mode, to the service's restartPlayer.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class ServiceStateConsumer implements Consumer {
    public final PlaybackService service;
    public final PlayerSettings.CodecMode state;

    public ServiceStateConsumer(PlaybackService service, PlayerSettings.CodecMode state) {
        this.service = service;
        this.state = state;
    }

    @Override
    public final void accept(Object obj) {
        // The mode comes from construction and the controller from accept, so one consumer
        // restarts whichever controller it is given.
        this.service.restartPlayer(this.state, (PlaybackController) obj);
    }
}
