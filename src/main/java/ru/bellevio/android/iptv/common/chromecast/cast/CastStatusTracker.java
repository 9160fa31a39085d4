/*
 * Turns Cast media state changes into PlayerEvents for the player's event listener. The
 * constructor posts registration of sessionListener with ChromecastService through the playback
 * service. While a CastSession is active, the listener passes mediaCallback to the client's B and
 * fires it once. Each callback stores the current numeric state in mediaState, which
 * CastPlayer.getPlayerState reads, and emits events chosen from the new and previous state.
 * scheduleRelease posts release, which passes mediaCallback to K and unregisters the listener.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.chromecast.CastSessionAdapter;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;

public class CastStatusTracker {
    private final ChromecastService chromecastService;
    private final PlaybackService playback;
    private final EventDispatcher eventSink;

    /**
     * Stays -1 until the first callback. After that it holds the last state read, including states
     * that no case handles.
     */
    private int mediaState = -1;
    private @Nullable RemoteMediaClient remoteMediaClient;

    private final SessionManagerListener sessionListener =
            new CastSessionAdapter() {

                @Override
                protected void onSessionStarted(Session session) {
                    if (session instanceof CastSession) {
                        remoteMediaClient = ((CastSession) session).s();
                        if (remoteMediaClient != null) {
                            remoteMediaClient.B(mediaCallback);
                            // This explicit call syncs mediaState and the events with what the
                            // client reports now, instead of waiting for its next update.
                            mediaCallback.e();
                        }
                    }
                }

                @Override
                protected void onSessionEnded() {
                    if (remoteMediaClient != null) {
                        remoteMediaClient.K(mediaCallback);
                        remoteMediaClient = null;
                    }
                }
            };

    private final RemoteMediaClient.Callback mediaCallback =
            new RemoteMediaClient.Callback() {
                // Starts true, is set true again by every state-1 report, and is cleared when
                // VisualStarted fires. VisualStarted therefore goes out once per stretch between
                // state-1 reports, while VisualPlaying goes out on every state-2 report.
                private boolean visualStartPending = true;

                @Override
                public void e() {
                    int state;
                    // Having no client, or a client with no status, counts as state 1.
                    if (remoteMediaClient != null) {
                        MediaStatus mediaStatus = remoteMediaClient.l();
                        if (mediaStatus != null) {
                            state = mediaStatus.M();
                        } else {
                            state = 1;
                        }
                    } else {
                        state = 1;
                    }

                    int previousState = mediaState;
                    mediaState = state;

                    switch (state) {
                        case 2:
                            // These four events fire only when the previous state differs from
                            // MediaStatus.PLAYER_STATE_PLAYING.
                            if (previousState != MediaStatus.PLAYER_STATE_PLAYING) {
                                eventSink.onPlayerEvent(PlayerEvent.AudioOutputAttached);
                                eventSink.onPlayerEvent(PlayerEvent.SubtitleOutputAttached);
                                eventSink.onPlayerEvent(PlayerEvent.SeekableChanged);
                                eventSink.onPlayerEvent(PlayerEvent.LengthChanged);
                            }

                            eventSink.onPlayerEvent(PlayerEvent.Playing);

                            if (visualStartPending) {
                                visualStartPending = false;
                                eventSink.onPlayerEvent(PlayerEvent.VisualStarted);
                            }
                            eventSink.onPlayerEvent(PlayerEvent.VisualPlaying);
                            break;
                        case 3:
                            eventSink.onPlayerEvent(PlayerEvent.Paused);
                            break;
                        case 4:
                        case 5:
                            eventSink.onPlayerEvent(PlayerEvent.Buffering);
                            break;
                        case 1:
                            visualStartPending = true;

                            // Idle
                            if (previousState != -1) {
                                if (remoteMediaClient != null) {
                                    switch (remoteMediaClient.h()) {
                                        case 1:
                                            eventSink.onPlayerEvent(PlayerEvent.EndReached);
                                            break;
                                        case 4:
                                            eventSink.onPlayerEvent(PlayerEvent.Error);
                                            break;
                                    }
                                }

                                eventSink.onPlayerEvent(PlayerEvent.Stopped);
                            }
                            break;
                    }
                }
            };

    CastStatusTracker(PlaybackService playback,
                      PlayerEventListener eventSink) {
        this.chromecastService = ChromecastService.getInstance(playback);
        this.playback = playback;
        this.eventSink = new EventDispatcher(eventSink);

        // Registration is posted rather than done inline, and scheduleRelease uses the same post
        // route for the matching removal.
        playback.post(() -> chromecastService.addCallback(sessionListener, true));
    }

    public void scheduleRelease() {
        playback.post(new ReleaseTask(this));
    }

    public int getMediaState() {
        return mediaState;
    }

    public void release() {
        if (remoteMediaClient != null) {
            remoteMediaClient.K(mediaCallback);
        }

        chromecastService.removeCallback(sessionListener);
    }
}
