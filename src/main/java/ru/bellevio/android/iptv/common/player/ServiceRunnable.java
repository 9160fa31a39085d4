/*
 * Wraps an action as a plain Runnable that, when run, hands it to PlaybackService.runWithActivity.
 */
package ru.bellevio.android.iptv.common.player;

public final class ServiceRunnable implements Runnable {
    public final PlaybackService service;
    public final Runnable action;

    public ServiceRunnable(PlaybackService service, Runnable action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public final void run() {
        service.runWithActivity(action);
    }
}
