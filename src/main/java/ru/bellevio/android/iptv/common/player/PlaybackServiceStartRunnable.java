/*
 * Runnable that fixes a codec mode and start parameters at construction and later passes both to
 * the callback's launch.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class PlaybackServiceStartRunnable implements Runnable {
    public final PlaybackService.CastMediaCallback service;
    public final PlayerSettings.CodecMode state;
    public final PlayerStartParams params;

    public PlaybackServiceStartRunnable(PlaybackService.CastMediaCallback service, PlayerSettings.CodecMode state, PlayerStartParams params) {
        this.service = service;
        this.state = state;
        this.params = params;
    }

    @Override
    public final void run() {
        // The params object is the same one captured earlier, so any change made to it before the
        // run is what launch sees.
        this.service.launch(this.state, this.params);
    }
}
