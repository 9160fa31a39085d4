/*
 * Calls the static VideoActivity.updateIcon with the captured activity, so the icon update can be
 * posted.
 */
package ru.bellevio.android.iptv.common.player;

public final class UpdateIconRunnable implements Runnable {
    public final VideoActivity activity;

    public UpdateIconRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VideoActivity.updateIcon(activity);
    }
}
