/*
 * Runnable that, when run, asks the captured VideoActivity to refresh its cast state, so the call
 * can be posted for later.
 */
package ru.bellevio.android.iptv.common.player;

public final class ActivityBackgroundRunnable implements Runnable {
    public final VideoActivity activity;

    public ActivityBackgroundRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshCastState();
    }
}
