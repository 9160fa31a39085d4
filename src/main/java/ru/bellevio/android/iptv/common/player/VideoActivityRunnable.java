/*
 * Deferred task that invalidates the video activity's options menu when it runs, so the menu is
 * prepared again.
 */
package ru.bellevio.android.iptv.common.player;

public final class VideoActivityRunnable implements Runnable {

    public final VideoActivity activity;

    public VideoActivityRunnable(final VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void run() {
        activity.invalidateOptionsMenu();
    }
}
