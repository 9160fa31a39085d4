/*
 * Deferred task that hides the video activity's error through the static hideError method when it
 * runs.
 */
package ru.bellevio.android.iptv.common.player;

public final class VideoActivityStaticRunnable implements Runnable {

    public final VideoActivity activity;

    public VideoActivityStaticRunnable(final VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void run() {
        VideoActivity.hideError(activity);
    }
}
