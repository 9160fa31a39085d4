/*
 * Runnable that calls volumeDown on the VlcPlaybackController it was built with, once per run.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

public final class PlayerActionRunnable implements Runnable {
    public final VlcPlaybackController controller;

    public PlayerActionRunnable(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final void run() {
        this.controller.volumeDown();
    }
}
