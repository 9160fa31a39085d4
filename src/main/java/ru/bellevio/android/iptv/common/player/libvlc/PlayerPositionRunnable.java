/*
 * Runs restartPlayer on the captured VlcPlaybackController, passing the MediaPlayer captured at
 * construction. A later run therefore acts on that same player instance.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.MediaPlayer;

public final /* synthetic */ class PlayerPositionRunnable implements Runnable {
    public final /* synthetic */ VlcPlaybackController owner;
    public final /* synthetic */ MediaPlayer player;

    public PlayerPositionRunnable(VlcPlaybackController owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void run() {
        this.owner.restartPlayer(this.player);
    }
}
