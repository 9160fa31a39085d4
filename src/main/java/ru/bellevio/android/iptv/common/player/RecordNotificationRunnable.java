/*
 * Runnable that shows the record notification string on the captured VideoActivity's overlay.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

public final class RecordNotificationRunnable implements Runnable {
    public final VideoActivity activity;

    public RecordNotificationRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VideoActivity videoActivity = activity;
        // The text comes from resources, read when the runnable runs; the numeric arguments go
        // unchanged to showOverlayText.
        videoActivity.showOverlayText(videoActivity.getString(R.string.record_notification), 0, 36, 2);

    }
}
