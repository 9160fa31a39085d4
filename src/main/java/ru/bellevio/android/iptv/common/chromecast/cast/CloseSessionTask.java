/*
 * Runnable that CastPlayer.release passes to runOnService only when a session handler exists.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Cleanup Chromecast session handlers
public final class CloseSessionTask implements Runnable {
    public final CastPlayer target;

    public CloseSessionTask(CastPlayer target) {
        this.target = target;
    }
    @Override
    public final void run() {
        target.closeSessionHandler();
    }
}
