/*
 * Runnable that, when run, calls previous on the captured PlaybackController.
 */
package ru.bellevio.android.iptv.common.player;

public final class PlayerResumeRunnable implements Runnable {
    public final PlaybackController player;

    public PlayerResumeRunnable(PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.previous();
    }
}
