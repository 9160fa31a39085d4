/*
 * Runnable that fixes a codec mode, an auto-play flag and start parameters, then hands all three
 * to the service's switchPlayer.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class PlaybackStartRunnable implements Runnable {
    public final PlaybackService service;
    public final PlayerSettings.CodecMode state;
    public final boolean autoPlay;
    public final PlayerStartParams params;

    public PlaybackStartRunnable(PlaybackService service, PlayerSettings.CodecMode state, boolean autoPlay, PlayerStartParams params) {
        this.service = service;
        this.state = state;
        this.autoPlay = autoPlay;
        this.params = params;
    }

    @Override
    public final void run() {
        // Arguments keep the constructor's order (mode, autoPlay, params), which lets the player
        // switch be queued and run later with those values.
        this.service.switchPlayer(this.state, this.autoPlay, this.params);
    }
}
