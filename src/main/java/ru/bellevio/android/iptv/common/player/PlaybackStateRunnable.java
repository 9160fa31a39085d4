/*
 * Restarts the service's current command as a catch-up stream built from captured catch-up
 * options. When it runs, it reads the cast connection state and the current command through the
 * observer's outer chain, then starts playback of the converted stream.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class PlaybackStateRunnable implements Runnable {

    public final PlaybackService.CatchupHandler.PlaybackObserver observer;
    public final CatchupOptions source;

    public PlaybackStateRunnable(final PlaybackService.CatchupHandler.PlaybackObserver observer, final CatchupOptions source) {
        this.observer = observer;
        this.source = source;
    }

    @Override
    public final void run() {
        PlaybackService.CatchupHandler.PlaybackObserver observerVar = observer;
        CatchupOptions options = source;

        // The connection state is read at run time, so the stream matches the state of that
        // moment.
        boolean isOnline = ChromecastService.getInstance(observerVar.outer.outer).isConnected();
        PlayCommand cmd = observerVar.outer.outer.getCurrentCommand();
        // The stream starts at offset 0 and keeps the command's own recording start time.
        observerVar.outer.outer.startPlayback(
                CatchupUtils.toCatchupStream(cmd, options, 0L, isOnline, cmd.getRecordingStartTime()), false, null);
    }
}
