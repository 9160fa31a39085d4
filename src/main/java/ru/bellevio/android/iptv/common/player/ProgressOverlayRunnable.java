/*
 * Captures a title and a progress value at construction, so the activity's progress overlay can be
 * shown with them later, when the runnable runs.
 */
package ru.bellevio.android.iptv.common.player;

public final class ProgressOverlayRunnable implements Runnable {
    public final VideoActivity activity;
    public final String title;
    public final int progress;

    public ProgressOverlayRunnable(VideoActivity activity, String title, int progress) {
        this.activity = activity;
        this.title = title;
        this.progress = progress;
    }

    @Override
    public final void run() {
        activity.showProgressOverlay(title, progress);
    }
}
