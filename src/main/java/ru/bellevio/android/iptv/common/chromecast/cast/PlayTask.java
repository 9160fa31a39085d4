/*
 * Runnable carrying start params to CastPlayer.loadMedia; playWithParams resets the progress
 * tracker before handing it to preferences.execute.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import ru.bellevio.android.iptv.common.player.PlayerStartParams;

// Load media on the cast device
public final class PlayTask implements Runnable {
    public final CastPlayer target;
    public final PlayerStartParams params;

    public PlayTask(CastPlayer target, PlayerStartParams params) {
        this.target = target;
        this.params = params;
    }
    @Override
    public final void run() {
        target.loadMedia(params);
    }
}
