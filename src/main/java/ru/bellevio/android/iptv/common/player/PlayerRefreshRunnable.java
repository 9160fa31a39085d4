/*
 * Deferred task that asks a playback controller to replay its events when it runs, for example
 * after being posted.
 */
package ru.bellevio.android.iptv.common.player;

public final class PlayerRefreshRunnable implements Runnable {

    public final PlaybackController player;

    public PlayerRefreshRunnable(final PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.replayEvents();
    }
}
