package ru.bellevio.android.iptv.common.chromecast.cast;

// Resume playback on the device (the client toggles play and pause)
public final class RemotePlayTask implements Runnable {
    public final CastPlayer target;

    public RemotePlayTask(CastPlayer target) {
        this.target = target;
    }

    @Override
    public final void run() {
        com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = target.remoteMediaClient;
        // Without a current client there is nothing to resume.
        if (remoteMediaClient != null) {
            remoteMediaClient.x();
        }
    }
}
