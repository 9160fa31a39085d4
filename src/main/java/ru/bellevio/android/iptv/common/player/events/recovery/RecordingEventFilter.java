/*
 * Forwards each event to a delegate, then adds synthetic recording events based on the player's
 * recording flag. Opening while recording yields RecordingPending. VisualStarted while recording
 * remembers the app's current channel and yields RecordingStarted if there is one. A later
 * Stopped, Error or EndReached, once the player no longer records, yields RecordingStopped and
 * clears the remembered channel.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public class RecordingEventFilter implements PlayerEventListener {
    private final PlaybackService playbackService;
    private final PlayerEventListener delegate;
    private PlayCommand recording;

    public RecordingEventFilter(PlaybackService playbackService, PlayerEventListener delegate) {
        this.playbackService = playbackService;
        this.delegate = delegate;
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // The original event always goes first, so the delegate sees Opening before
        // RecordingPending.
        delegate.onPlayerEvent(event);
        switch (event) {
            case Opening: {
                if (playbackService.requirePlayer().isRecording()) {
                    delegate.onPlayerEvent(PlayerEvent.RecordingPending);
                }
                break;
            }
            case Stopped:
            case Error:
            case EndReached:
                // RecordingStopped needs a prior RecordingStarted, so it fires at most once per
                // start.
                if (recording != null && !playbackService.requirePlayer().isRecording()) {
                    recording = null;
                    delegate.onPlayerEvent(PlayerEvent.RecordingStopped);
                }
                break;
            case VisualStarted:
                if (playbackService.requirePlayer().isRecording()) {
                    recording = App.getInstance().getCurrentChannel();
                    if (recording != null) {
                        delegate.onPlayerEvent(PlayerEvent.RecordingStarted);
                    }
                }
                break;
        }
    }
}
