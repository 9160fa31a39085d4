/*
 * Routes media session transport commands to the service's player: play restarts playback, pause
 * stops it, and stop calls stopThen with a no-op follow-up.
 */
package ru.bellevio.android.iptv.common.player;

import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionCallback extends MediaSessionCompat.Callback {

    private final PlaybackService service;

    public MediaSessionCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        service.requirePlayer().restartPlayback();
    }

    @Override
    public void onPause() {
        service.requirePlayer().stopPlayback();
    }

    @Override
    public void onStop() {
        service.requirePlayer().stopThen(NoOpRunnable.INSTANCE);
    }
}
