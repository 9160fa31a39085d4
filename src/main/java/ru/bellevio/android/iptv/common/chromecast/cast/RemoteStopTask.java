/*
 * Runnable scheduled by CastPlayer.stop. It reads remoteMediaClient when it runs and calls w on
 * it, doing nothing without one.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Stop playback on the device
public final class RemoteStopTask implements Runnable {
    public final CastPlayer target;

    public RemoteStopTask(CastPlayer target) {
        this.target = target;
    }
    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = target.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.w();
        }
    }
}
