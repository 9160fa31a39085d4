/*
 * Turns libVLC MediaPlayer events into PlayerEvent notifications on an EventDispatcher and keeps
 * flags between events to judge when playback has really started. Opening clears the flags and
 * arms visualStartPending, while Buffering, Playing and an audio ES selection arm buffering or
 * playingPending. The next TimeChanged turns those flags into Playing, VisualStarted and
 * VisualPlaying, once the Chromecast remote client is absent or its t() check passes. TimeChanged
 * also feeds the shared VlcProgressTracker, whose duration check decides whether EndReached is
 * preceded by Error. Events listed in the static map are forwarded after the switch unless their
 * case returned early.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.concurrent.atomic.AtomicReference;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;

/**
 * Handles libVLC player events.
 */
class VlcEventHandler implements MediaPlayer.EventListener {

    private final Context context;
    private final VlcVideoLayout videoOutput;
    private final EventDispatcher stateDispatcher;
    private final VlcProgressTracker progressTracker;
    /**
     * Holds the current MediaPlayer; when it is empty, TimeChanged skips the progress update.
     */
    private final AtomicReference playerRef;

    /**
     * Set on Opening and cleared by the first VisualStarted, so VisualStarted fires at most once
     * per opening.
     */
    private boolean visualStartPending;
    /**
     * Set by Playing or an audio ES selection. While it is set, TimeChanged does not post its own
     * Playing, and the visual events are retried on each tick until the Chromecast check passes.
     */
    private boolean playingPending;
    /**
     * Set by Buffering; the next TimeChanged clears it and, if playingPending is not set, reports
     * Playing again.
     */
    private boolean buffering;
    private boolean mediaChangePending;
    /**
     * Set by callers through setPaused and cleared on Opening; it decides whether a libVLC Stopped
     * is reported as Stopped or as Paused.
     */
    private boolean paused;

    /**
     * Maps libVLC event types to the PlayerEvent sent after the switch. Types missing here, such
     * as Stopped or EndReached, are reported only by their own cases.
     */
    private static final SparseArray eventStateMap = new SparseArray<>();
    static {
        eventStateMap.put(MediaPlayer.Event.EncounteredError, PlayerEvent.Error);
        eventStateMap.put(MediaPlayer.Event.Opening, PlayerEvent.Opening);
        eventStateMap.put(MediaPlayer.Event.Buffering, PlayerEvent.Buffering);
        eventStateMap.put(MediaPlayer.Event.Playing, PlayerEvent.Playing);
        eventStateMap.put(MediaPlayer.Event.Paused, PlayerEvent.Paused);
        eventStateMap.put(MediaPlayer.Event.SeekableChanged, PlayerEvent.SeekableChanged);
        eventStateMap.put(MediaPlayer.Event.LengthChanged, PlayerEvent.LengthChanged);
    };

    VlcEventHandler(Context context,
                    VlcVideoLayout videoOutput,
                    PlayerEventListener listener,
                    VlcProgressTracker progressTracker,
                    AtomicReference playerRef) {
        this.context = context;
        this.videoOutput = videoOutput;
        this.progressTracker = progressTracker;
        this.playerRef = playerRef;

        // A new dispatcher is built from the listener, so getMediaState reflects only the events
        // sent by this handler.
        stateDispatcher = new EventDispatcher(listener);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            // Pausing posts Paused through postEvent instead of onPlayerEvent. Unpausing sends
            // nothing and only changes how a later Stopped is reported.
            stateDispatcher.postEvent(PlayerEvent.Paused);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setMediaChangePending(boolean mediaChangePending) {
        this.mediaChangePending = mediaChangePending;
    }

    public void handleEvent(MediaPlayer.Event event) {
        switch (event.type) {
            // ES events return before the map lookup. A video selection reports
            // VideoOutputSelected, and an audio selection only arms playingPending.
            case MediaPlayer.Event.ESSelected:
                switch (event.getEsChangedType()) {
                    case IMedia.Track.Type.Video:
                        stateDispatcher.onPlayerEvent(PlayerEvent.VideoOutputSelected);
                        break;
                    case IMedia.Track.Type.Audio:
                        playingPending = true;
                    break;
                }
            return;
            case MediaPlayer.Event.ESAdded:
                switch(event.getEsChangedType()) {
                    case IMedia.Track.Type.Audio:
                        stateDispatcher.onPlayerEvent(PlayerEvent.AudioOutputAttached);
                    break;
                    case IMedia.Track.Type.Text:
                        stateDispatcher.onPlayerEvent(PlayerEvent.SubtitleOutputAttached);
                    break;
                }
            return;
            case MediaPlayer.Event.Vout:
                if (event.getVoutCount() != 0) {
                    return;
                }
            break;
            case MediaPlayer.Event.EndReached:
                // Unless the dispatcher's media state is 6, a tracker without a full duration
                // makes the end count as a failure, so Error is sent before EndReached and
                // Stopped.
                if (stateDispatcher.getMediaState() != 6
                        && !progressTracker.hasValidDuration()) {
                    stateDispatcher.onPlayerEvent(PlayerEvent.Error);
                }
                stateDispatcher.onPlayerEvent(PlayerEvent.EndReached);
                stateDispatcher.onPlayerEvent(PlayerEvent.Stopped);
                // Runs after the stop events. It keeps a positive duration guess, or clears both
                // values, and always clears the start offset and timestamp.
                progressTracker.syncDuration();
            break;
            case MediaPlayer.Event.Stopped:
                // The paused flag turns a libVLC stop into Paused. The map has no Stopped entry,
                // so nothing else is dispatched afterwards.
                if (!paused) {
                    stateDispatcher.onPlayerEvent(PlayerEvent.Stopped);
                } else {
                    stateDispatcher.onPlayerEvent(PlayerEvent.Paused);
                }

            break;
            case MediaPlayer.Event.MediaChanged:
                // Unless the media state is already 3, a synthetic Opening is handled recursively
                // first. That resets the flags and dispatches Opening through the map.
                if (stateDispatcher.getMediaState() != 3) {
                    // Pass through an Opening event first
                    handleEvent(new MediaPlayer.Event(MediaPlayer.Event.Opening) {});
                }

                // MediaChanged is dispatched only after setMediaChangePending(true). The flag is
                // cleared here, so one request yields one event.
                if (mediaChangePending) {
                    mediaChangePending = false;
                    stateDispatcher.onPlayerEvent(PlayerEvent.MediaChanged);
                }
            break;
            case MediaPlayer.Event.Opening:
                buffering = false;
                visualStartPending = true;
                paused = false;
            break;
            case MediaPlayer.Event.TimeChanged:
                // Each time tick re-checks the video layout and feeds the player's current time to
                // the progress tracker.
                videoOutput.refreshLayout();
                MediaPlayer player = (MediaPlayer) playerRef.get();
                if (player != null) {
                    progressTracker.onTimeChanged(player.getTime());
                }

                // Example: after Buffering, with playingPending false, a tick sends Playing and
                // then VisualStarted and VisualPlaying if the cast check passes. After a libVLC
                // Playing, the mapped Playing was already sent, so only the visual events follow.
                if (buffering || playingPending) {
                    buffering = false;

                    if (!playingPending) {
                        stateDispatcher.onPlayerEvent(PlayerEvent.Playing);
                    }

                    RemoteMediaClient client = ChromecastService.getInstance(context).getRemoteMediaClient();
                    // When a remote client exists and t() returns false, playingPending stays set
                    // and the visual events wait for a later tick.
                    if (client == null || client.t()) {
                        playingPending = false;

                        if (visualStartPending) {
                            visualStartPending = false;
                            stateDispatcher.onPlayerEvent(PlayerEvent.VisualStarted);
                        }

                        stateDispatcher.onPlayerEvent(PlayerEvent.VisualPlaying);
                    }
                }
            // Returning here keeps TimeChanged out of the map lookup.
            return;
            case MediaPlayer.Event.LengthChanged:
                // The reported length is stored in the tracker's time field, which getDuration
                // compares with the latest tick.
                progressTracker.setTime(event.getLengthChanged());
            break;
            case MediaPlayer.Event.Buffering:
                buffering = true;
            break;
            case MediaPlayer.Event.Playing:
                playingPending = true;
            break;
        }

        // Runs for every case that breaks out of the switch. Mapped events such as Opening,
        // Playing, Paused and LengthChanged therefore reach listeners after their flags are
        // updated.
        PlayerEvent stateEvent = (PlayerEvent) eventStateMap.get(event.type);
        if (stateEvent != null) {
            stateDispatcher.onPlayerEvent(stateEvent);
        }
    }

    @Override
    public void onEvent(AbstractVLCEvent event) {
        // The cast throws ClassCastException for any event that is not a MediaPlayer.Event.
        handleEvent((MediaPlayer.Event) event);
    }
}
