/*
 * Runnable that, when run, tells the captured VideoActivity to hide its overlay info, so the hide
 * can be posted.
 */
package ru.bellevio.android.iptv.common.player;

public final class ActivityRefreshRunnable implements Runnable {
    public final VideoActivity activity;

    public ActivityRefreshRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideOverlayInfo();
    }
}
