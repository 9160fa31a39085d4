/*
 * Delivers a finished logo load back to the manager. onResult casts the result to Bitmap and
 * passes it to setBitmap along with the URL it was requested for, which lets stale results be
 * dropped.
 */
package ru.bellevio.android.iptv.common.player;

import android.graphics.Bitmap;

import ru.bellevio.android.iptv.common.util.AsyncRunner;

public final class BitmapResultCallback implements AsyncRunner.ResultCallback {
    public final PlaybackNotificationManager manager;
    public final String url;

    public BitmapResultCallback(PlaybackNotificationManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final void onResult(Object obj) {
        this.manager.setBitmap(this.url, (Bitmap) obj);
    }
}
