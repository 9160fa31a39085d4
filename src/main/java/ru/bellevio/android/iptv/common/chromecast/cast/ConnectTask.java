/*
 * Runnable that CastPlayer.attach hands to preferences.execute, creating the player's session
 * handler.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

// Attach the Chromecast session handler
public final class ConnectTask implements Runnable {
    public final CastPlayer target;

    public ConnectTask(CastPlayer target) {
        this.target = target;
    }
    @Override
    public final void run() {
        target.attachSessionHandler();
    }
}
