/*
 * Runnable form of ProgressController.reset, so that a reset can be scheduled wherever a Runnable
 * is accepted.
 */
package ru.bellevio.android.iptv.common.player.progress;

public final class RefreshRunnable implements Runnable {

    public final ProgressController owner;

    public RefreshRunnable(ProgressController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.reset();
    }
}
