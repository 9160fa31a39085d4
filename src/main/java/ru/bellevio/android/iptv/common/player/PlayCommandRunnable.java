package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Captures the start arguments so startPlayback can be deferred. The values, including
 * forceHardware, are passed through unchanged.
 */
public final class PlayCommandRunnable implements Runnable {
    public final PlaybackService service;
    public final PlayerStartParams params;
    public final PlayCommand command;
    public final boolean forceHardware;

    public PlayCommandRunnable(PlaybackService service, PlayerStartParams params, PlayCommand command, boolean forceHardware) {
        this.service = service;
        this.params = params;
        this.command = command;
        this.forceHardware = forceHardware;
    }

    @Override
    public final void run() {
        this.service.playCommand(this.params, this.command, this.forceHardware);
    }
}
