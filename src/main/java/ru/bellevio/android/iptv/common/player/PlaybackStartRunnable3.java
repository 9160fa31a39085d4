package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Captures the start arguments so startPlayback can be deferred. The values, including flag, are
 * passed through unchanged.
 */
public final class PlaybackStartRunnable3 implements Runnable {
    public final PlaybackService service;
    public final PlayerStartParams params;
    public final PlayCommand command;
    public final boolean flag;

    public PlaybackStartRunnable3(PlaybackService service, PlayerStartParams params, PlayCommand command, boolean flag) {
        this.service = service;
        this.params = params;
        this.command = command;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.service.playCommand(this.params, this.command, this.flag);
    }
}
