/*
 * Runnable that seeks to position 0; it reads the activity's mediaController field at run time,
 * not at construction.
 */
package ru.bellevio.android.iptv.common.player;

public final class ActivitySeekStartRunnable implements Runnable {
    public final VideoActivity activity;

    public ActivitySeekStartRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.mediaController.seekTo(0L);
    }
}
