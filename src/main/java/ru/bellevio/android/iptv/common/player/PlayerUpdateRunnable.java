package ru.bellevio.android.iptv.common.player;

public final class PlayerUpdateRunnable implements Runnable {

    public final PlaybackController player;

    public PlayerUpdateRunnable(final PlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Running this stops the captured player.
        player.stop();
    }
}
