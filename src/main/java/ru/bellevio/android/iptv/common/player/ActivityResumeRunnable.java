/*
 * Runnable that, when run, calls the captured VideoActivity's showOverlayIfNeeded, so the overlay
 * check can be deferred.
 */
package ru.bellevio.android.iptv.common.player;

public final class ActivityResumeRunnable implements Runnable {
    public final VideoActivity activity;

    public ActivityResumeRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showOverlayIfNeeded();
    }
}
