package ru.bellevio.android.iptv.common.player;

public final class PlayerUpdateRunnable implements Runnable {

    public final PlaybackController player;

    public PlayerUpdateRunnable(final PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Runs once the catch-up stream the seek opened plays: the seek is over.
        player.cancelSeek();
    }
}
