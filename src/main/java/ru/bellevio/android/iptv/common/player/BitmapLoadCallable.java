/*
 * Wraps a logo download as a Callable: call() runs PlaybackNotificationManager.loadIcon for the
 * stored URL on whichever thread executes it, and returns a Bitmap or null.
 */
package ru.bellevio.android.iptv.common.player;

import java.util.concurrent.Callable;

public final class BitmapLoadCallable implements Callable {
    public final PlaybackNotificationManager manager;
    public final String url;

    public BitmapLoadCallable(PlaybackNotificationManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final Object call() {
        return this.manager.loadIcon(this.url);
    }
}
