/*
 * Adapts a Runnable to the Play services ResultCallback; SeekAndNotifyTask attaches it to the
 * result of a remote request.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Invoke provided Runnable once the operation is complete
public final class CompletionCallback implements com.google.android.gms.common.api.ResultCallback {
    public final Runnable callback;

    public CompletionCallback(Runnable callback) {
        this.callback = callback;
    }
    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        Runnable runnable = callback;
        // The result must be a RemoteMediaClient.MediaChannelResult; any other Result type throws
        // ClassCastException before the callback runs.
        com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult castResult = (com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult) result;
        runnable.run();
    }
}
