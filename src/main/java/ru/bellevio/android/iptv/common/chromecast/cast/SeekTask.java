/*
 * Runnable scheduled by CastPlayer.seekInternal. It passes the position to E on the client read at
 * run time, and does nothing without one.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Move playback to the specified position
public final class SeekTask implements Runnable {
    public final CastPlayer target;
    public final long position;

    public SeekTask(CastPlayer target, long position) {
        this.target = target;
        this.position = position;
    }
    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = target.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.E(position);
        }
    }
}
