/*
 * Runnable that looks up the remote media client through the ChromecastService singleton for the
 * callback's service, then hands the callback itself to that client.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;

public final class ChromecastCleanupRunnable implements Runnable {
    public final PlaybackService.CastMediaCallback service;

    public ChromecastCleanupRunnable(PlaybackService.CastMediaCallback service) {
        this.service = service;
    }

    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.d_2 mediaClient = ChromecastService.getInstance(this.service.service).getRemoteMediaClient();
        // With no remote media client, for example when no cast session exists, the run does
        // nothing.
        if (mediaClient != null) {
            mediaClient.k().b(this.service);
        }
    }
}
