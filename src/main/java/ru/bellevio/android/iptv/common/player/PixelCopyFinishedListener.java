/*
 * Listener for a PixelCopy request that passes the copy's result code, with the captured target
 * bitmap and follow-up action, to the host's setPauseFrame.
 */
package ru.bellevio.android.iptv.common.player;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class PixelCopyFinishedListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final VideoSurfaceController host;
    public final Bitmap bitmap;
    public final Runnable finishedAction;

    public PixelCopyFinishedListener(VideoSurfaceController host, Bitmap bitmap, Runnable finishedAction) {
        this.host = host;
        this.bitmap = bitmap;
        this.finishedAction = finishedAction;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // The host gets the raw PixelCopy result code, for example PixelCopy.SUCCESS, so it can
        // tell a usable bitmap from a failed copy.
        this.host.setPauseFrame(this.bitmap, this.finishedAction, copyResult);
    }
}
