/*
 * Deferred task that starts playback on the service with the captured start parameters whenever it
 * is run.
 */
package ru.bellevio.android.iptv.common.player;

public final class StartWithParamsRunnable implements Runnable {

    public final PlaybackService service;
    public final PlayerStartParams params;

    public StartWithParamsRunnable(final PlaybackService service, final PlayerStartParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void run() {
        service.doStartPlayback(params);
    }
}
