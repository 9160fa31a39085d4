/*
 * Calls volumeUp on the captured VlcPlaybackController each time it runs, so one instance can be
 * posted repeatedly.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

public final /* synthetic */ class PlayerTaskRunnable implements Runnable {
    public final /* synthetic */ VlcPlaybackController owner;

    public PlayerTaskRunnable(VlcPlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.volumeUp();
    }
}
