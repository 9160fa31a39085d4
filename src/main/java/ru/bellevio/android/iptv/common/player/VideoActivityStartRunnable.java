/*
 * Shows the captured text as an overlay on VideoActivity when run, passing the fixed arguments
 * 1000, 36 and 2 to showOverlayText.
 */
package ru.bellevio.android.iptv.common.player;

public final class VideoActivityStartRunnable implements Runnable {
    public final VideoActivity activity;
    public final String text;

    public VideoActivityStartRunnable(VideoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity.showOverlayText(this.text, 1000, 36, 2);
    }
}
