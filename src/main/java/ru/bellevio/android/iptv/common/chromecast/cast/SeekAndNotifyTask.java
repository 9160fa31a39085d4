/*
 * Runnable scheduled by CastPlayer.runInPlayer after it has reset the progress tracker.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import java.util.concurrent.TimeUnit;

// Runs the callback once the remote request completes, or at once without a client
public final class SeekAndNotifyTask implements Runnable {
    public final CastPlayer target;
    public final Runnable onComplete;

    public SeekAndNotifyTask(CastPlayer target, Runnable onComplete) {
        this.target = target;
        this.onComplete = onComplete;
    }
    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = target.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.I();
            remoteMediaClient.A(0, null).c(new CompletionCallback(onComplete), 1L, TimeUnit.MINUTES);
        } else {
            onComplete.run();
        }
    }
}
