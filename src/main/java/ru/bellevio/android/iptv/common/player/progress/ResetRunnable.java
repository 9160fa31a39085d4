/*
 * Runnable that passes its ProgressController to the static ProgressController.positionOf when
 * run.
 */
package ru.bellevio.android.iptv.common.player.progress;

public final class ResetRunnable implements Runnable {

    public final ProgressController owner;

    public ResetRunnable(ProgressController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ProgressController.positionOf(this.owner);
    }
}
