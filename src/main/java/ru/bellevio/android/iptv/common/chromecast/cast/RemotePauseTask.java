/*
 * Runnable scheduled by CastPlayer.play. It reads remoteMediaClient when it runs and calls x on
 * it, doing nothing when no session has set a client.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

public final class RemotePauseTask implements Runnable {
    public final CastPlayer target;

    public RemotePauseTask(CastPlayer target) {
        this.target = target;
    }
    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = target.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.x();
        }
    }
}
