/*
 * Runnable that CastStatusTracker.scheduleRelease posts through the playback service instead of
 * releasing inline.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Release the cast status tracking
public final class ReleaseTask implements Runnable {
    public final CastStatusTracker target;

    public ReleaseTask(CastStatusTracker target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.release();
    }
}
