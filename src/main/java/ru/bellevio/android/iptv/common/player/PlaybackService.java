/*
 * Runs the app's single playback pipeline as an Android service. It owns the current
 * PlaybackController and swaps it between the cast player, the hardware MediaPlayerEngine and
 * libVLC, according to the channel's codec mode and the cast connection. Player events drive audio
 * focus, the media session and the notification. Channel switches go through applyCommand into the
 * App's current channel, then through startPlayback to the player. Most restarts follow one
 * pattern: captureStartParams snapshots position and paused state into startParams, the current
 * player is stopped with stopThen, a runnable restarts playback, and saveStartPosition reapplies
 * and clears the snapshot.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.catchup.CatchupType;
import epg.cache.Program;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.chromecast.NoOpCastListener;
import ru.bellevio.android.iptv.common.chromecast.cast.CastPlayer;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.OneShotListener;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.libvlc.ChromecastConnector;
import ru.bellevio.android.iptv.common.player.libvlc.StartPlayerConsumer;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController;
import ru.bellevio.android.iptv.common.player.mediaplayer.MediaPlayerEngine;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.progress.CatchupProgressProvider;
import ru.bellevio.android.iptv.common.player.recording.RecordingController;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener, PlayerEventListener {
    private static final String LOG_TAG = PlaybackService.class.getSimpleName();
    /**
     * Started in the static block below, so its looper exists before any instance or static getter
     * asks for it; every service instance shares it and nothing here quits it.
     */
    private static final HandlerThread backgroundThread = new HandlerThread("PlaybackBackgroundThread");
    /**
     * Filter passed to handleMediaInfo from CastMediaCallback.a(); unlike the other call sites it
     * is not built from the current command or the service.
     */
    private static final com.google.android.gms.common.util.g_2 playerFilter = AlwaysTruePredicate.INSTANCE;
    /**
     * Value of the local command in onStartCommand when the intent carries no action; the command
     * switch there is skipped for it.
     */
    public static final int NO_COMMAND = 0;

    /**
     * Created in onCreate, so it posts to the main thread; runOnMainThread, post and cancelPending
     * use it.
     */
    private Handler handler;

    private MediaSessionCompat mediaSession;

    /**
     * Current engine, null until ensurePlayerSelected runs and replaced only through setPlayer.
     * Many methods dereference it directly, so they rely on initPlayer or requirePlayer having run
     * first.
     */
    PlaybackController player;

    /**
     * Written by attach and detach calls and read from other threads, so readers copy it into a
     * local before checking and using it.
     */
    volatile PlayerHost activity = null;

    /**
     * Cleared by stop, finishIfNotVisible and the close command; onUnbind stops the service only
     * while it is false and no cast session is connected.
     */
    final AtomicBoolean activityRunning = new AtomicBoolean();
    private final ActivityReceiver activityReceiver = new ActivityReceiver();
    /**
     * Snapshot of position and paused state for the next start; null means start fresh. Set by
     * captureStartParams and the setters, applied and cleared by saveStartPosition, and dropped on
     * detach, on activity gone and in onPlayerEvent.
     */
    private PlayerStartParams startParams;
    /**
     * Lets showForeground call startForeground only once, and lets cancelNotification stop
     * foreground only when it was started.
     */
    private boolean foregroundStarted;

    static {
        backgroundThread.start();
    }

    public static Looper getBackgroundLooper() {
        return backgroundThread.getLooper();
    }

    /**
     * Handler of the background thread, on which the players' work runs.
     */
    public static Handler getHandler() {
        // Each call builds a new Handler, but they all share the one background looper, so their
        // work runs in order on one thread.
        return new Handler(backgroundThread.getLooper());
    }

    /**
     * Reads the codec from the current channel's video options, which store one codec for cast and
     * one for local playback; with no current channel the app-wide decoder preference is used.
     */
    private PlayerSettings.CodecMode resolveCodecMode() {
        PlayerSettings.CodecMode codecMode;
        PlayCommand cmd = getCurrentCommand();
        if (cmd != null) {
            ChromecastService castService = ChromecastService.getInstance(this);
            codecMode = cmd.getChannelOptions().getVideoOptions().getCodec(castService.isConnected());
        } else {
            codecMode = AppPreferences.getInstance(this).getVideoDecoderMode();
        }
        return codecMode;
    }

    private class CastSessionListener extends NoOpCastListener {
        /**
         * Three states: TRUE when the player was stopped or absent at capture, FALSE when it was
         * running, null once the session change has been handled.
         */
        private Boolean wasConnected;

        /**
         * Snapshots start params before anything changes and records whether the player was
         * stopped; player is dereferenced here without a null check.
         */
        @Override
        public void n(@NonNull com.google.android.gms.cast.framework.Session hSession) {
            captureStartParams();
            wasConnected = player.isStopped();
        }

        /**
         * Records the same stopped flag, but counts a missing player as stopped.
         */
        @Override
        public void m(@NonNull com.google.android.gms.cast.framework.Session hSession) {
            wasConnected = player == null || player.isStopped();
        }

        /**
         * Re-checks the remote media through onStatusUpdated, which adopts it when the service
         * accepts it or otherwise passes this callback to the client.
         */
        @Override
        public void j(@NonNull com.google.android.gms.cast.framework.Session sess, boolean suspended) {
            castMediaCallback.onStatusUpdated();
        }

        /**
         * Local playback is resumed only when the player was running (wasConnected FALSE). With an
         * activity, the player restarts with the resolved codec and the stored startParams,
         * without auto resume. Without one, startParams are replayed on the current player and a
         * player is then selected. Either way the flag is reset and the notification refreshed.
         */
        @Override
        public void i(@NonNull com.google.android.gms.cast.framework.Session session, int error) {
            getEventDispatcher().onPlayerEvent(PlayerEvent.ChromecastSessionEnd);
            if (Boolean.FALSE.equals(wasConnected)) {
                if (hasActivity(PlaybackService.this)) {
                    PlaybackService service = castMediaCallback.outer();
                    restartWithCodec(service, service.resolveCodecMode(), false);
                } else {
                    startPlaybackWithParams(PlaybackService.this, startParams);
                    ensurePlayerSelected();
                }
            } else {
                ensurePlayerSelected();
            }
            wasConnected = null;
            notificationManager.requestNotificationUpdate();
        }

        /**
         * Moves playback to the cast device unless the player was recorded as stopped; a null
         * flag, when nothing was captured before, also switches.
         */
        @Override
        public void c(@NonNull com.google.android.gms.cast.framework.Session session, @NonNull String sessionId) {
            if (!Boolean.TRUE.equals(wasConnected)) {
                castMediaCallback.switchToCast();
            }
            getEventDispatcher().onPlayerEvent(PlayerEvent.ChromecastSessionStart);
            wasConnected = null;
            ensurePlayerSelected();
            notificationManager.requestNotificationUpdate();
        }
    }

    /**
     * Registered with ChromecastService in onCreate and removed in onDestroy.
     */
    final private com.google.android.gms.cast.framework.SessionManagerListener castSessionListener =
            new CastSessionListener();

    /**
     * Holds whether the player was playing when focus was lost, or null when no loss is pending.
     * onAudioFocusChange resumes only on TRUE, and onPlayerEvent keeps focus while it is non-null.
     */
    private final AtomicReference<Boolean> audioFocusLoss = new AtomicReference<>(null);
    private AudioManager audioManager;
    private final CastMediaCallback castMediaCallback = new CastMediaCallback();
    /**
     * Follows the App's TVG holder so program changes during catchup can be tracked; added in
     * onCreate and removed in onDestroy.
     */
    private final Observer tvgObserver = new CatchupHandler();
    private final RecordingController recordingController = new RecordingController(this);

    /**
     * Returned by onBind so a bound client can reach the service object directly.
     */
    public class PlaybackBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Continues catchup when the media ends. On EndReached it plays the holder's current catchup
     * program, but only for continuous catchup or the XTREAM_CODES and APPEND types, and only when
     * the position is not already at now.
     */
    private class EndOfMediaListener implements PlayerEventListener {
        @Override
        public void onPlayerEvent(PlayerEvent event) {
            if (event != PlayerEvent.EndReached) return;

            CurrentProgramHolder holder = (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
            if (holder == null) return;

            CatchupOptions catchup = holder.getCatchupOptions();
            if (catchup == null || catchup.isPositionAtNow()) return;

            if (catchup.isContinuous() || catchup.getCatchupType() == CatchupType.XTREAM_CODES || catchup.getCatchupType() == CatchupType.APPEND) {
                ChannelOptions channel = holder.getCurrentCatchupProgram();
                if (channel != null) playFromChannelOptions(channel);
            }
        }
    }

    /**
     * Handles the remote media client's current media; the released flag makes a() return early
     * after applyCommand has chosen a local command.
     */
    class CastMediaCallback extends com.google.android.gms.cast.framework.media.b_2.a {
        final PlaybackService service = PlaybackService.this;
        private final AtomicBoolean released = new AtomicBoolean();

        /**
         * The snapshot goes into a fresh params object, not startParams. If the cast engine is
         * already active it launches at once; otherwise the current player is stopped first and
         * the launch runs afterwards.
         */
        void switchToCast() {
            PlayerSettings.CodecMode codecMode = outer().resolveCodecMode();

            final PlayerStartParams parameters = new PlayerStartParams();
            outer().fillStartParams(parameters);
            if (outer().player instanceof CastPlayer) {
                launchCastPlayback(codecMode, parameters);
            } else {
                PlaybackController player = outer().player;
                PlaybackServiceStartRunnable runnable = new PlaybackServiceStartRunnable(this, codecMode, parameters);
                player.stopThen(runnable);
            }
        }

        /**
         * Does nothing once released or with no remote client. Otherwise it calls the client's
         * k().b with this callback and, if media is loaded, handles it with playerFilter.
         */
        @Override
        public void a() {
            if (released.get()) return;

            ChromecastService cast = ChromecastService.getInstance(PlaybackService.this);
            com.google.android.gms.cast.framework.media.d_2 rmc = cast.getRemoteMediaClient();
            if (rmc == null) return;

            rmc.k().b(this);
            MediaInfo mediaInfo = rmc.j();
            if (mediaInfo != null) {
                handleMediaInfo(rmc, mediaInfo, playerFilter);
            }
        }

        /**
         * Sets released first so a() ignores later updates, then runs ChromecastCleanupRunnable on
         * the activity or main thread.
         */
        void release() {
            released.set(true);
            runOnActivityThread(new ChromecastCleanupRunnable(this));
        }

        /**
         * Returns false while the remote player is idle. Otherwise the remote media is resolved
         * against the current command. If that gives playback the filter accepts, the player for
         * its codec is selected, the command is applied with fixed headers and the player replays
         * its events so listeners see the current state. Only that case returns true.
         */
        private boolean handleMediaInfo(
                @NonNull com.google.android.gms.cast.framework.media.d_2 remoteMediaClient,
                @NonNull MediaInfo mediaInfo, com.google.android.gms.common.util.g_2 filter) {
            if (remoteMediaClient.m() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE) {
                return false;
            }

            ChromecastService.LaunchResult result = ChromecastService.getInstance(PlaybackService.this).resolveMediaInfo(getCurrentCommand(), mediaInfo);
            if (result.playback != null && filter.apply(result.playback)) {
                // Set codec mode
                selectPlayer(result.codecType, false);

                // Start play
                applyCommand(PlayCommands.fixHeaders(result.playback));
                player.replayEvents();
                return true;
            }

            return false;
        }

        public void launch(PlayerSettings.CodecMode codecType, PlayerStartParams params) {
            launchCastPlayback(codecType, params);
        }

        /**
         * First tries to join media already on the device if it matches the current command;
         * requireNonNull throws when remote media exists but no channel is current. If nothing was
         * joined, the player for the codec is selected and started with the given params, which
         * also become startParams.
         */
        private void launchCastPlayback(PlayerSettings.CodecMode codecType, PlayerStartParams parameters) {
            PlayCommand current = getCurrentCommand();
            boolean handled = false;
            ChromecastService cast = ChromecastService.getInstance(PlaybackService.this);
            com.google.android.gms.cast.framework.media.d_2 mediaClient = cast.getRemoteMediaClient();
            if (mediaClient != null) {
                MediaInfo info = mediaClient.j();
                if (info != null) {
                    Objects.requireNonNull(current);
                    handled = handleMediaInfo(mediaClient, info, new PlaybackItemPredicate(current));
                }
            }

            if (!handled) {
                selectPlayer(codecType, false);
                startParams = parameters;
                player.playWithParams(parameters);
            }
        }

        /**
         * Loaded remote media is checked against the service; with none, released is cleared and
         * this callback is passed to the client's k().a.
         */
        void onStatusUpdated() {
            ChromecastService cast = ChromecastService.getInstance(PlaybackService.this);
            com.google.android.gms.cast.framework.media.d_2 mediaClient = cast.getRemoteMediaClient();
            if (mediaClient == null) return;

            MediaInfo info = mediaClient.j();
            if (info != null) {
                handleMediaInfo(mediaClient, info, new ServicePlaybackPredicate(this));
            } else {
                released.set(false);
                mediaClient.k().a(this);
            }
        }

        private PlaybackService outer() {
            return PlaybackService.this;
        }
    }

    /**
     * Static helpers used by the listener above and by the runnables, which pass the service in.
     */
    static boolean hasActivity(@NonNull PlaybackService service) {
        return service.activity != null;
    }

    /**
     * Stops the current player and, once it has stopped, restarts playback with the given params.
     */
    static void startPlaybackWithParams(@NonNull PlaybackService service, PlayerStartParams params) {
        PlaybackController player = service.player;
        StartWithParamsRunnable runnable = new StartWithParamsRunnable(service, params);
        player.stopThen(runnable);
    }

    /**
     * startParams is read now, before the stop, and the restart then uses the given codec with
     * that snapshot.
     */
    static void restartWithCodec(@NonNull PlaybackService service, PlayerSettings.CodecMode mode, boolean autoResume) {
        PlayerStartParams params = service.startParams;
        PlaybackController player = service.player;
        PlaybackStartRunnable runnable = new PlaybackStartRunnable(service, mode, autoResume, params);
        player.stopThen(runnable);
    }

    /**
     * Builds the media session with a media button receiver and an initial STATE_NONE playback
     * state; onPlayerEvent later replaces the state.
     */
    private void initMediaSession() {

        PendingIntent mediaPendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE);
        ComponentName mediaButtonReceiverComponent = new ComponentName(this, MediaButtonReceiver.class);
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                                |
                                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                                PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM |
                                PlaybackStateCompat.ACTION_PLAY_FROM_URI
                )
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0)
                .build();

        mediaSession = new MediaSessionCompat(this, "VLC",
                mediaButtonReceiverComponent, mediaPendingIntent);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setPlaybackState(playbackState);
        // If activation throws NullPointerException, the session is activated again with only
        // transport control handling, without media button handling.
        try {
            mediaSession.setActive(true);
        } catch (NullPointerException e) {
            mediaSession.setActive(false);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
        }
    }

    public static void playFromOptions(@NonNull PlaybackService service, ChannelOptions options) {
        service.playFromChannelOptions(options);
    }

    /**
     * With an activity, the command is built with its fragment manager and played through the
     * activity. Without one it starts here with forceHardware set, so a player is selected again.
     * Null options or a null built command do nothing.
     */
    private void playFromChannelOptions(final ChannelOptions options) {
        if (options == null)
            return;

        PlayerHost activity = this.activity;
        if (activity != null) {
            VideoActivity videoActivity = (VideoActivity) activity;

            final PlayCommand command =
                    PlayCommands.createPlayCommand(this, videoActivity.getSupportFragmentManager(), options);
            if (command != null) {
                videoActivity.playChannel(command);
            }
        } else {
            final PlayCommand command = PlayCommands.createPlayCommand(this, null, options);
            if (command != null) {
                startPlayback(command, true, null);
            }
        }
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to the main handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Live streams count as position -1, so no position is stored for them. Returns whether
     * anything was set. For example, a recording at 90000 ms in state case 2 stores position 90000
     * and paused TRUE and returns true. A live stream in a state outside cases 1 to 3 sets nothing
     * and returns false.
     */
    private boolean fillStartParams(@NonNull PlayerStartParams params) {
        PlaybackInfo info = getPlaybackInfo();
        long position = requirePlayer().isLive() ? -1 : info.getPosition();
        boolean skip = true;
        if (position > 0) {
            params.position = position;
            skip = false;
        }

        // onPlayerEvent uses the same mapping of getPlayerState, where 1 gives buffering, 2 paused
        // and 3 playing, so only the paused state stores paused TRUE.
        switch (com.google.firebase.crashlytics.h.j.l0.j(player.getPlayerState())) {
            case 1:
                params.paused = Boolean.FALSE;
                skip = false;
                break;
            case 2:
                params.paused = Boolean.TRUE;
                skip = false;
                break;
            case 3:
                params.paused = Boolean.FALSE;
                skip = false;
                break;
        }

        return !skip;
    }

    final EventDispatcher eventDispatcher = new EventDispatcher();

    /**
     * Moves its program observer from the previous holder to the new one, so only the current
     * holder's program changes are watched.
     */
    class CatchupHandler implements Observer {
        final PlaybackService outer = PlaybackService.this;
        private CurrentProgramHolder currentHolder;

        private final Observer programObserver = new PlaybackObserver();

        /**
         * Ends the continuous catchup segment when the TVG program moves on. If the new program's
         * start differs from the catchup program's start and the player is not live, EndReached
         * goes to the state controller. Then, if the current channel is still the same object read
         * before, the player is stopped and restarted for the catchup.
         */
        class PlaybackObserver implements Observer {
            final CatchupHandler outer = CatchupHandler.this;

            @Override
            public void onChanged(Object o) {
                Program program = (Program) o;
                if (program != null) {
                    // Programs without a title are ignored and do not end the segment.
                    if (CatchupProgressProvider.isNoTitleProgram(PlaybackService.this, program)) {
                        return;
                    }

                    try {
                        PlayCommand playCommand = App.getInstance().getCurrentChannel();
                        CatchupOptions catchup = currentHolder.getCatchupOptions();
                        if (catchup != null && catchup.isContinuous() &&
                                catchup.getProgram().getStartTime() != program.getStartTime() &&
                                !requirePlayer().isLive()) {
                            // End program notification
                            requirePlayer().getStateController().onPlayerEvent(PlayerEvent.EndReached);

                            if (playCommand == App.getInstance().getCurrentChannel()) {
                                PlaybackController player = requirePlayer();
                                PlaybackStateRunnable runnable = new PlaybackStateRunnable(this, catchup);
                                player.stopThen(runnable);
                            }
                        }
                    } catch (Exception e) {
                        Analytics.getInstance().logError(LOG_TAG, "Error stopping flussonic", e);
                    }

                }
            }
        }

        @Override
        public void onChanged(Object o) {
            CurrentProgramHolder holder = (CurrentProgramHolder) o;
            if (currentHolder != null) currentHolder.removeObserver(programObserver);
            currentHolder = holder;
            if (holder != null) holder.addObserver(programObserver);
        }
    }

    /**
     * Passed to MediaPlayerEngine, and through CastPlaybackRunnable to CastPlayer. When run, it
     * snapshots params, makes sure a VLC player is installed, posts the start to its scheduler and
     * then waits once for Playing.
     */
    class StartPlaybackRunnable implements Runnable {
        final PlaybackService service = PlaybackService.this;
        private final boolean autoResume;

        StartPlaybackRunnable(boolean autoResume) {
            this.autoResume = autoResume;
        }

        class PlaybackErrorListener {
            final StartPlaybackRunnable startRunnable = StartPlaybackRunnable.this;
        }

        @Override
        public void run() {
            captureStartParams();
            VlcPlaybackController vlcPlayer = ensureVlcPlayer();
            PlayerStartParams params = startParams;
            vlcPlayer.scheduler.post(7, new StartPlayerConsumer(vlcPlayer, params));
            final PlayCommand command = getCurrentCommand();
            new OneShotListener(player.getStateController(), PlayerEvent.Playing) {
                @Override
                protected void onMatch() {
                    // Saves the decoder mode only if VLC is still the engine and the channel did
                    // not change during the start. The activity is told only when auto resume was
                    // asked.
                    if (player instanceof VlcPlaybackController && getCurrentCommand() == command) {
                        PlayerSettings.CodecMode codecMode = ((VlcPlaybackController) player).getDecoderMode();
                        if (codecMode != null) {
                            saveCodec(codecMode);
                            if (autoResume) {
                                runOnActivity(new VideoActivityConsumer(codecMode));
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Also receives cast progress for a command; callbacks for a command that is no longer current
     * are ignored.
     */
    class CastPlaybackRunnable extends StartPlaybackRunnable implements ChromecastService.PlaybackListener {
        CastPlaybackRunnable(boolean autoResume) {
            super(autoResume);
        }

        @Override
        public void onDeviceSelected(PlayCommand command, CastDevice device) {
            if (!App.getInstance().isCurrentChannel(command)) {
                return;
            }
            // If the cast connection is gone, Error and then Stopped are dispatched.
            if (ChromecastService.getInstance(PlaybackService.this).isConnected()) {
                ChromecastConnector.getInstance().connect(new PlaybackStateConsumer(this));
            } else {
                eventDispatcher.onPlayerEvent(PlayerEvent.Error);
                eventDispatcher.onPlayerEvent(PlayerEvent.Stopped);
            }
        }

        @Override
        public void onMediaSessionStarted(PlayCommand command,
                com.google.android.gms.cast.framework.media.d_2 remoteMediaClient) {
            if (App.getInstance().isCurrentChannel(command)) {
                clearStartParams();
            }
        }
    }

    /**
     * Receives screen broadcasts and passes activity lifecycle calls to the player scheduler. Each
     * of those calls is dropped when the calling activity is not the attached one.
     */
    class ActivityReceiver extends BroadcastReceiver {
        final PlaybackService outer = PlaybackService.this;
        final PlaybackService service = PlaybackService.this;

        private void schedule(PlayerHost activity, int type, Consumer consumer) {
            if (activity != PlaybackService.this.activity) {
                return;
            }
            // The guard consumer carries the activity so it can check again when the post runs.
            requirePlayer().scheduler.post(type, new ActivityGuardConsumer(this, activity, consumer));
        }

        /**
         * The host is detached and startParams cleared before the activity reference is dropped.
         */
        public void detach(PlayerHost activity) {
            if (activity != PlaybackService.this.activity) {
                return;
            }
            player.detachHost();
            clearStartParams();
            PlaybackService.this.activity = null;
        }

        /**
         * When not casting, with the background play preference at 2, and the activity neither in
         * picture in picture nor detached, it enters picture in picture instead of scheduling the
         * stop.
         */
        public void onStopped(PlayerHost activity) {
            if (!ChromecastService.getInstance(PlaybackService.this).isConnected()
                    && AppPreferences.getInstance(PlaybackService.this).getBackgroundPlayType() == 2
                    && !activity.isInPictureInPictureMode() && !detached) {
                enterPipIfActive();
                return;
            }
            schedule(activity, 3, new StopPlaybackConsumer(this, activity));
        }

        public void onStarted(PlayerHost activity) {
            schedule(activity, 2, new ActivityStartedConsumer());
        }

        public void onResumed(PlayerHost activity) {
            schedule(activity, 1, new ActivityResumedConsumer());
        }

        public void onAttached(PlayerHost activity) {
            schedule(activity, 4, new ActivityAttachedConsumer(activity));
        }

        /**
         * On screen on while the activity is in picture in picture, the player is set up again and
         * resumed, and the stored params are dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                PlayerHost activity = PlaybackService.this.activity;
                if (activity != null && activity.isInPictureInPictureMode()) {
                    PlaybackController player = requirePlayer();
                    player.setupPlayer();
                    player.resume();
                    clearStartParams();
                }
            }
        }
    }

    // Service overrides

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder for each bind; each one returns this service.
        return new PlaybackBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created on the main thread, where Service.onCreate runs.
        handler = new Handler();

        // The empty message is handled by ServiceMessageCallback on the background looper, not on
        // the main thread.
        Handler playerHandler = new Handler(PlaybackService.getBackgroundLooper(), new ServiceMessageCallback(this));
        playerHandler.sendEmptyMessage(0);

        // Cast
        ChromecastService cast = ChromecastService.getInstance(this);
        cast.addCallback(castSessionListener, true);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Notification
        notificationManager = new PlaybackNotificationManager(this);

        // The notification manager is created before the listeners because onPlayerEvent uses it
        // on state changes; the service itself is the first listener.
        addEventListener(this);
        addEventListener(new EndOfMediaListener());
        addEventListener(recordingController);
        App.getInstance().getTvgHolder().addObserver(tvgObserver);

        // Screen on and off broadcasts go to ActivityReceiver, which is unregistered in onDestroy.
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(activityReceiver, receiverFilter);

        // The media session is set up last; getMediaSession would otherwise create it lazily.
        initMediaSession();
    }

    @Override
    public void onDestroy() {
        // End Cast
        ChromecastService cast = ChromecastService.getInstance(this);
        // The cast callback is removed first, so no session change restarts the player while it is
        // being stopped and released.
        cast.removeCallback(castSessionListener);
        player.stopThen(NoOpRunnable.INSTANCE);
        player.release();
        notificationManager.cancelBitmapLoad();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        App.getInstance().getTvgHolder().removeObserver(tvgObserver);

        unregisterReceiver(activityReceiver);
        if (mediaSession != null) {
            mediaSession.release();
        }

        super.onDestroy();
    }

    /**
     * True from onActivityGone until the next onActivityStarted. While it is set,
     * captureStartParams keeps the old snapshot and onStopped does not enter picture in picture.
     */
    boolean detached;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = NO_COMMAND;
        if (intent != null) {
            String action = intent.getAction();
            // Media button intents go to the media session callback. Any other action is parsed
            // into a command number; without an action the command stays NO_COMMAND.
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                MediaButtonReceiver.handleIntent(getMediaSession(), intent);
            } else if (action != null) {
                command = com.google.firebase.crashlytics.h.j.l0.ru$bellevio$android$iptv$common$player$PlaybackService$Command$s$valueOf(action);
            }
        }

        String.format("Id: [%s]. startId: [%d]",
                command != NO_COMMAND ? com.google.firebase.crashlytics.h.j.l0.r(command) : "N/A", startId);
        if (command != NO_COMMAND) {
            try {
                // Case 0 restarts, 1 pauses, 2 closes the activity and stops playback, and 3 and 4
                // load the adjacent channel in one or the other direction. Exceptions are logged
                // so a failing command does not crash the service.
                switch (com.google.firebase.crashlytics.h.j.l0.j(command)) {
                    case 0:
                        player.restartPlayback();
                        break;
                    case 1:
                        player.pause();
                        break;
                    case 2: {
                        PlayerHost activity = this.activity;
                        if (activity != null) activity.finish();
                        activityRunning.set(false);
                        PlaybackController player = this.player;
                        player.stopThen(NoOpRunnable.INSTANCE);
                        break;
                    }
                    case 3:
                        App.getInstance().loadAdjacentChannel(false, new PlaybackResultConsumer(this));
                        break;
                    case 4:
                        App.getInstance().loadAdjacentChannel(true, new PlaybackResultConsumer(this));
                        break;
                }
            } catch (Exception e) {
                Analytics.getInstance().logError(LOG_TAG, "onStartCommand", e);
            }
        }

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    public boolean isActivityRunning() {
        return activityRunning.get();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When a client unbinds, the service stops itself only if the activity is no longer
        // running and nothing is casting. Returning false means onRebind is not called.
        if (!activityRunning.get() && !ChromecastService.getInstance(this).isConnected()) {
            player.stopThen(NoOpRunnable.INSTANCE);
            stopSelf();
        }
        return false;
    }

    /**
     * Releases the cast callback first so remote media no longer overrides the chosen command.
     * Returns whether the App's current channel changed, and refreshes the notification only in
     * that case.
     */
    public boolean applyCommand(@NonNull PlayCommand cmd) {
        castMediaCallback.release();

        boolean currentMediaChanged = App.getInstance().switchChannel(this, cmd);
        if (currentMediaChanged) {
            notificationManager.requestNotificationUpdate();
        }
        return currentMediaChanged;
    }

    /**
     * Nothing is stored when no channel is current or the codec already matches the one for the
     * current cast state. Only channels without catchup are written to the database, under
     * chromecast_codec or codec depending on casting; the activity is told either way.
     */
    private void saveCodec(PlayerSettings.CodecMode codecMode) {
        PlayCommand cmd = getCurrentCommand();
        if (cmd == null)
            return;

        boolean castConnected = ChromecastService.getInstance(this).isConnected();

        // Check if codec changed
        PlayerSettings videoOptions = cmd.getChannelOptions().getVideoOptions();
        if (videoOptions.getCodec(castConnected) == codecMode)
            return;

        videoOptions.setCodec(codecMode, castConnected);

        if (!cmd.getChannelOptions().hasCatchup()) {
            String sortField = castConnected ? "chromecast_codec" : "codec";
            new ChannelDbHelper(this).setSortField(
                    cmd.getChannelOptions().getDbUrl(),
                    sortField,
                    codecMode.getValue()
            );
        }

        runOnActivity(new VideoActivityConsumer(codecMode));
    }

    /**
     * Starts foreground once, with the media playback type from Android Q on. On failure it gives
     * up, except on Android S and later when the start was disallowed; then it falls through to
     * posting a plain notification. Once foreground has started, later calls only update the
     * notification.
     */
    public void showForeground(Notification n, int id) {
        if (!foregroundStarted) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(id, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(id, n);
                }
                foregroundStarted = true;
                return;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error update notification", e);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || !(e instanceof ForegroundServiceStartNotAllowedException)) {
                    return;
                }
            }
        }

        NotificationManagerCompat.from(this).notify(id, n);
    }

    /**
     * Enters picture in picture only for an attached activity that is not already in it.
     */
    public void enterPipIfActive() {
        PlayerHost playerActivity = activity;
        if (playerActivity != null && !playerActivity.isInPictureInPictureMode())
            ((VideoActivity) playerActivity).enterPip();
    }

    /**
     * Runs through the surface manager's alive check when an activity is attached; otherwise runs
     * at once on the calling thread.
     */
    public void runInActivity(Runnable runnable) {
        if (activity != null) {
            ((VideoActivity) activity).getSurfaceManager().runIfAlive(runnable);
        } else {
            runnable.run();
        }
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * Created lazily if a caller, such as a media button intent, needs it before onCreate has set
     * it up.
     */
    public MediaSessionCompat getMediaSession() {
        if (mediaSession == null)
            initMediaSession();
        return mediaSession;
    }

    @Nullable
    public PlayCommand getCurrentCommand() {
        return App.getInstance().getCurrentChannel();
    }

    /**
     * Selects a player lazily under the service lock, the same lock initPlayer takes, so two
     * threads cannot both create one.
     */
    @NonNull
    public PlaybackController requirePlayer() {
        PlaybackController current;
        synchronized (this) {
            if (player == null) {
                ensurePlayerSelected();
            }
            current = player;
        }
        return current;
    }

    public void addEventListener(PlayerEventListener listener) {
        eventDispatcher.addListener(listener);
    }

    public void removeEventListener(PlayerEventListener listener) {
        eventDispatcher.removeListener(listener);
    }

    /**
     * Handled by event ordinal. The first switch manages audio focus: ordinal 4 requests it unless
     * casting, ordinal 6 clears startParams and gives up focus unless a focus loss is pending, and
     * ordinals 9 and 18 give it up.
     */
    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // Audio focus, by event ordinal
        switch (event.ordinal()) {
            case 4:
                if (audioManager != null &&
                        !ChromecastService.getInstance(this).isConnected()) {
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                break;

            case 6:
                startParams = null;
                if (audioFocusLoss.get() != null) {
                    break;
                }
                // fall through
            case 9:
            case 18:
                if (audioManager != null &&
                        !ChromecastService.getInstance(this).isConnected()) {
                    audioManager.abandonAudioFocus(this);
                }
                break;
        }

        // Media session state, by event ordinal
        switch (event.ordinal()) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 12:
            case 16:
            case 17:
                if (mediaSession != null) {
                    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

                    PlayCommand command = getCurrentCommand();

                    long time = requirePlayer().createPosition().getPosition();
                    boolean hasVideoTrack = requirePlayer().hasVideoTrack() || isCastingVlc();
                    // The base action mask is one of two fixed values, chosen by whether video is
                    // shown, with VLC casting counted as video; actions for each state are added
                    // below.
                    long availableActions = hasVideoTrack ? 15361L : 15872L;

                    int playerState;
                    // State 0 reports stopped when a channel is current and none otherwise;
                    // unmapped values also report none.
                    switch (com.google.firebase.crashlytics.h.j.l0.j(requirePlayer().getPlayerState())) {
                        case 0:
                            playerState = getCurrentCommand() != null
                                    ? PlaybackStateCompat.STATE_STOPPED
                                    : PlaybackStateCompat.STATE_NONE;
                            break;
                        case 1:
                            playerState = PlaybackStateCompat.STATE_BUFFERING;
                            break;
                        case 2:
                            playerState = PlaybackStateCompat.STATE_PAUSED;
                            break;
                        case 3:
                            playerState = PlaybackStateCompat.STATE_PLAYING;
                            break;
                        default:
                            playerState = PlaybackStateCompat.STATE_NONE;
                            break;
                    }

                    // Paused adds PLAY and STOP; playing adds STOP, plus PAUSE only without video;
                    // buffering, stopped and none add PLAY.
                    if (playerState == PlaybackStateCompat.STATE_PAUSED) {
                        availableActions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
                    } else if (playerState == PlaybackStateCompat.STATE_PLAYING) {
                        availableActions |= PlaybackStateCompat.ACTION_STOP;
                        if (!hasVideoTrack) {
                            availableActions |= PlaybackStateCompat.ACTION_PAUSE;
                        }
                    } else {
                        availableActions |= PlaybackStateCompat.ACTION_PLAY;
                    }

                    stateBuilder.setState(playerState, time, 1.0f);
                    // The queue item id is the channel number.
                    if (command != null)
                        stateBuilder.setActiveQueueItemId(command.getChannelOptions().getNumber());
                    stateBuilder.setActions(availableActions);
                    mediaSession.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
                    mediaSession.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
                    // The session stays active only while a channel is current.
                    boolean active = getCurrentCommand() != null;
                    mediaSession.setPlaybackState(stateBuilder.build());
                    mediaSession.setActive(active);
                    mediaSession.setQueueTitle(getString(R.string.notification_now_playing));
                }
                notificationManager.requestNotificationUpdate();
                break;
        }
    }

    public void setStartParams(PlayerStartParams params) {
        startParams = params;
    }

    /**
     * Takes the same lock as requirePlayer; the message is not read and the result is always true.
     */
    public boolean initPlayer(Message message) {
        synchronized (this) {
            ensurePlayerSelected();
            return true;
        }
    }

    public void playCommand(PlayerStartParams params, PlayCommand cmd, boolean forceHardware) {
        startParams = params;
        startPlayback(cmd, forceHardware, null);
    }

    /**
     * Runs at once while an activity is alive; otherwise it goes through runOnMainThread.
     */
    public void runWithActivity(Runnable runnable) {
        PlayerHost activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            runnable.run();
        } else {
            runOnMainThread(runnable);
        }
    }

    /**
     * The controller argument is not used. The current player is stopped and restarted with the
     * given codec, with auto resume on and a fresh snapshot.
     */
    public void restartPlayer(PlayerSettings.CodecMode codecMode, PlaybackController controller) {
        captureStartParams();
        PlayerStartParams params = startParams;
        PlaybackController player = this.player;
        PlaybackStartRunnable runnable = new PlaybackStartRunnable(this, codecMode, true, params);
        player.stopThen(runnable);
    }

    private boolean ensurePlayerSelected() {
        PlayerSettings.CodecMode mode = resolveCodecMode();
        return selectPlayer(mode, false);
    }

    /**
     * Casting with a codec other than SOFTWARE picks CastPlayer. Not casting with HARDWARE or AUTO
     * picks MediaPlayerEngine. Every other case, including casting with SOFTWARE, picks libVLC. An
     * instance is kept only when its exact class matches. Returns whether a new player was
     * installed: casting with HARDWARE while MediaPlayerEngine plays returns true, and SOFTWARE
     * without cast while VLC plays returns false.
     */
    private boolean selectPlayer(PlayerSettings.CodecMode codecMode, boolean autoResume) {
        boolean playerChanged = false;

        ChromecastService cast = ChromecastService.getInstance(this);
        boolean castIsConnecting = cast.isConnected();
        if (castIsConnecting) {
            if (codecMode != PlayerSettings.CodecMode.SOFTWARE) {

                CastPlaybackRunnable event = new CastPlaybackRunnable(autoResume);
                if (player == null || !CastPlayer.class.equals(player.getClass())) {
                    playerChanged = true;
                    setPlayer(new CastPlayer(this, event));
                }

                return playerChanged;
            }
        } else if (codecMode == PlayerSettings.CodecMode.HARDWARE || codecMode == PlayerSettings.CodecMode.AUTO) {
            StartPlaybackRunnable runnable = new StartPlaybackRunnable(autoResume);
            if (player == null || !MediaPlayerEngine.class.equals(player.getClass())) {
                playerChanged = true;
                setPlayer(new MediaPlayerEngine(this, runnable));
            }
            return playerChanged;
        }

        PlaybackController previous = player;
        return ensureVlcPlayer() != previous;
    }

    /**
     * Keeps the current player only if its class is exactly VlcPlaybackController; otherwise a new
     * one is installed through setPlayer.
     */
    private VlcPlaybackController ensureVlcPlayer() {
        if (player != null && VlcPlaybackController.class.equals(player.getClass())) {
            return (VlcPlaybackController) player;
        }

        VlcPlaybackController vlcPlayer = new VlcPlaybackController(this);
        setPlayer(vlcPlayer);
        return vlcPlayer;
    }

    /**
     * The codec is saved first so the restart reads it. When casting with a codec other than
     * HARDWARE, the cast connection is made again; otherwise a state change is posted to the
     * player scheduler 100 ms later.
     */
    public void setCodecMode(PlayerSettings.CodecMode codecMode) {
        saveCodec(codecMode);

        ChromecastService cast = ChromecastService.getInstance(this);
        if (cast.isConnected() && codecMode != PlayerSettings.CodecMode.HARDWARE) {
            // Reconnect to cast
            ChromecastConnector.getInstance().connect(new PlaybackFlagConsumer(this, codecMode));
        } else {
            requirePlayer().scheduler.postDelayed(10, new ServiceStateConsumer(this, codecMode), 100);
        }
    }

    public PlayerStartParams getStartParams() {
        return startParams;
    }

    public void clearStartParams() {
        startParams = null;
    }

    /**
     * All scheduled work of a previous activity is cancelled and that activity is detached, which
     * also clears startParams, before the new one is attached to the player.
     */
    public void attachActivity(PlayerHost activity) {
        if (this.activity != null) {
            requirePlayer().scheduler.cancelAll();
            activityReceiver.detach(this.activity);
        }
        this.activity = activity;
        requirePlayer().attachHost(activity);
    }

    /**
     * The consumer is skipped when no live activity is attached.
     */
    public void withActivity(Consumer<PlayerHost> consumer) {
        PlayerHost activity = this.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        consumer.accept(activity);
    }

    public void detachActivity(PlayerHost activity) {
        activityReceiver.detach(activity);
    }

    /**
     * A paused activity is handled as stopped; the finishing and picture in picture flags then go
     * to onRenderEnabled.
     */
    public void onActivityPaused(PlayerHost activity) {
        activityReceiver.onStopped(activity);
        player.onRenderEnabled(activity.isFinishing(), activity.isInPictureInPictureMode());
    }

    /**
     * Clears detached before passing the call on, so snapshots and picture in picture work again.
     */
    public void onActivityStarted(PlayerHost activity) {
        detached = false;
        activityReceiver.onStarted(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the language locale from preferences before the service uses
        // it.
        super.attachBaseContext(AppPreferences.getInstance(this).getLanguageLocale().wrapContext(base));
    }

    public void onActivityResumed(PlayerHost activity) {
        activityReceiver.onResumed(activity);
    }

    /**
     * Output is enabled first; the current channel's number and playlist are saved as the previous
     * channel.
     */
    public void onActivityAttached(PlayerHost activity) {
        player.onOutputEnabled(activity.isFinishing(), activity.isInPictureInPictureMode());

        PlayCommand command = getCurrentCommand();
        if (command != null) {
            ChannelOptions channelOptions = command.getChannelOptions();
            AppPreferences.getInstance(this).setPreviousChannel(channelOptions.getNumber(), channelOptions.getPlaylistId());
        }

        activityReceiver.onAttached(activity);
    }

    /**
     * Sets detached and drops the snapshot, so nothing from the gone activity is reapplied.
     */
    public void onActivityGone() {
        detached = true;
        startParams = null;

        player.onActivityStop();
    }

    /**
     * Acts only when the activity is not already finishing and is below STARTED: playback stops,
     * the activity finishes and the notification updates.
     */
    public void finishIfNotVisible(boolean finishing, VideoActivity activity) {
        if (!finishing && !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activityRunning.set(false);
            PlaybackController player = requirePlayer();
            player.stopThen(NoOpRunnable.INSTANCE);
            activity.finish();
            notificationManager.requestNotificationUpdate();
        }
    }

    /**
     * Keeps the current snapshot while detached. Otherwise it is replaced, with null when
     * fillStartParams found nothing to keep.
     */
    public void captureStartParams() {
        if (detached)
            return;

        PlayerStartParams parameters = new PlayerStartParams();
        startParams = fillStartParams(parameters) ? parameters : null;
    }

    /**
     * Replays the current channel on the current player from a fresh snapshot.
     */
    public void playCurrent() {
        captureStartParams();

        startPlaybackWithParams(PlaybackService.this, startParams);
    }

    /**
     * Ignored while casting. A positive change is a gain: playback resumes only if it was playing
     * at the loss, and the pending loss is cleared.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        ChromecastService cast = ChromecastService.getInstance(this);
        if (cast.isConnected())
            return;

        if (focusChange > 0) {
            if (Boolean.TRUE.equals(audioFocusLoss.get())) {
                player.resume();
            }
            audioFocusLoss.set(null);
        } else {
            // On a loss, whether the player was playing is stored. VLC on a permanent loss, or any
            // live stream, is stopped and restarted with a fresh snapshot; other playback is
            // paused. For example, a transient loss on a recording in MediaPlayerEngine pauses it,
            // and the next gain resumes it.
            boolean paused = player.isPlaying();
            audioFocusLoss.set(paused);
            if (paused) {
                if (player instanceof VlcPlaybackController && (focusChange == AudioManager.AUDIOFOCUS_LOSS)
                    || player.isLive()) {
                    captureStartParams();
                    PlayerStartParams parameters = startParams;
                    PlaybackController player = this.player;
                    StartWithParamsRunnable runnable = new StartWithParamsRunnable(this, parameters);
                    player.stopThen(runnable);
                } else {
                    player.pause();
                }
            }
        }
    }

    /**
     * Pauses when the player can; otherwise it stops and restarts with a fresh snapshot.
     */
    public void togglePlayback() {
        if (player.canPause()) {
            player.pause();
        } else {
            captureStartParams();
            PlayerStartParams startParams = this.startParams;
            PlaybackController player = this.player;
            StartWithParamsRunnable runnable = new StartWithParamsRunnable(this, startParams);
            player.stopThen(runnable);
        }
    }

    /**
     * The params become startParams, VLC is made the engine, and pause is then called on it.
     */
    public void resumeWith(PlayerStartParams params) {
        this.startParams = params;

        ensureVlcPlayer();
        player.pause();
    }

    /**
     * The engine is selected first so the params go to the chosen player.
     */
    public void switchPlayer(PlayerSettings.CodecMode codecMode, boolean autoResume, PlayerStartParams params) {
        selectPlayer(codecMode, autoResume);
        this.startParams = params;
        player.playWithParams(params);
    }

    /**
     * connected is unboxed, so a null value throws. When connected, the state change is posted as
     * in setCodecMode; otherwise Error then Stopped are dispatched.
     */
    public void onCastReconnected(PlayerSettings.CodecMode codecMode, Boolean connected) {
        if (connected) {
            requirePlayer().scheduler.postDelayed(10, new ServiceStateConsumer(this, codecMode), 100);
        } else {
            eventDispatcher.onPlayerEvent(PlayerEvent.Error);
            eventDispatcher.onPlayerEvent(PlayerEvent.Stopped);
        }
    }

    public boolean isCastingVlc() {
        return ChromecastService.getInstance(this).isConnected()
                && player instanceof VlcPlaybackController;
    }

    /**
     * Applies and then clears the snapshot. With a position in state 4, it seeks only when a
     * duration is known, taken from the catchup program or else from playback info; in other
     * states the position is stored on the command for its start. The paused flag then pauses in
     * state 4, or resumes in states other than 4 and 2. Example: position 120000, paused TRUE,
     * state 4 and duration 3600000 seek to 120000, then pause.
     */
    public void saveStartPosition() {
        PlayerStartParams startParams = this.startParams;
        if (startParams == null)
            return;

        PlaybackController player = requirePlayer();
        int state = 0;
        if (startParams.position > 0) {
            state = player.getPlayerState();
            if (state == 4) {
                CurrentProgramHolder h = (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
                CatchupOptions catchup;
                long duration = h != null && (catchup = h.getCatchupOptions()) != null
                        ? catchup.getProgram().getDuration() : 0;
                if (duration == 0) duration = getPlaybackInfo().getDuration();
                if (duration > 0)
                    player.seekTo(startParams.position, System.currentTimeMillis());
            } else {
                PlayCommand command = getCurrentCommand();
                if (command != null)
                    command.setStartPosition(startParams.position);
            }
        }

        if (startParams.paused != null) {
            if (state == 0) {
                state = player.getPlayerState();
            }

            if (startParams.paused && state == 4)
                player.pause();
            else if (state != 4 && state != 2) {
                player.resume();
            }
        }

        this.startParams = null;
    }

    /**
     * Calls the player without a null check.
     */
    public PlaybackInfo getPlaybackInfo() {
        return player.getPlaybackPosition();
    }

    /**
     * Snapshots, stops the current player, then plays the command with the snapshot.
     */
    public void playCommandDeferred(PlayCommand cmd, boolean forceHardware) {
        captureStartParams();
        PlayerStartParams params = startParams;
        PlaybackController player = this.player;
        PlayCommandRunnable runnable = new PlayCommandRunnable(this, params, cmd, forceHardware);
        player.stopThen(runnable);
    }

    /**
     * Starts only when a channel is current, with a fresh snapshot.
     */
    public void startPlaybackIfReady() {
        if (getCurrentCommand() != null) {
            captureStartParams();
            player.start(startParams);
        }
    }

    /**
     * applyCommand returns whether the channel changed, and the engine is selected again only when
     * forceHardware is set. An unchanged channel on an unchanged engine, without catchup and in
     * player state 4 or 3, is left alone and false is returned. Otherwise startParams, wrapped
     * with onPlay when given, are played and true is returned.
     */
    public boolean startPlayback(@NonNull PlayCommand cmd, boolean forceHardware, Runnable onPlay) {
        boolean playbackIsEmpty = applyCommand(cmd);
        boolean playerChanged = forceHardware && ensurePlayerSelected();

        if (!playbackIsEmpty && !playerChanged && !cmd.getChannelOptions().hasCatchup()) {
            int playerState = player.getPlayerState();
            if (playerState == 4 || playerState == 3) {
                return false;
            }
        }

        PlayerStartParams params = startParams;
        if (onPlay != null) {
            params = new PlayerStartParams(params, onPlay);
        }

        player.playWithParams(params);

        return true;
    }

    /**
     * Created in onCreate; onPlayerEvent and several methods ask it for updates.
     */
    PlaybackNotificationManager notificationManager;

    /**
     * Leaves foreground only if it was started, removing that notification, then cancels the
     * notification and deletes its channel.
     */
    public void cancelNotification(int id, final String channelId) {
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.cancel(id);
        notificationManagerCompat.deleteNotificationChannel(channelId);
    }

    /**
     * The previous player is stopped only while a channel is current, then detached and released
     * before the new one is attached. The new one gets the host if a live activity exists and is
     * then published. The engine class is recorded as an analytics user property.
     */
    private void setPlayer(PlaybackController player) {
        PlaybackController previous = this.player;
        if (previous != null) {
            if (getCurrentCommand() != null) {
                // Stop previous player
                previous.stopThen(NoOpRunnable.INSTANCE);
            }

            previous.detachHost();
            previous.release();
        }

        player.attach();

        PlayerHost activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            player.attachHost(activity);
        }

        this.player = player;
        Analytics.getInstance().setUserProperty("playback", player.getClass().getSimpleName());

        player.getClass().getSimpleName();
    }

    /**
     * Uses the live activity's UI thread, wrapping the task; without one it falls back to the main
     * thread.
     */
    public void runOnActivityThread(Runnable runnable) {
        PlayerHost activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new ServiceRunnable(this, runnable));
        } else {
            runOnMainThread(runnable);
        }
    }

    /** Starts the player with the given params, which become the stored start params. */
    public void doStartPlayback(PlayerStartParams params) {
        // Uses requirePlayer, so a player is selected if none exists yet.
        startParams = params;
        requirePlayer().playWithParams(params);
    }

    /** Runs a task on the service's main thread. */
    public void post(Runnable task) {
        handler.post(task);
    }

    /** Drops the work queued on the service's main thread. */
    public void cancelPending() {
        // The null token removes every callback and message queued on the main handler, including
        // those from runOnMainThread.
        handler.removeCallbacksAndMessages(null);
    }

    public void onSeekFinished() {
        notificationManager.requestNotificationUpdate();
    }

    /**
     * Ends playback on user request: the activity no longer counts as running, so unbinding stops
     * the service.
     */
    public void stop() {
        activityRunning.set(false);
        requirePlayer().stopThen(NoOpRunnable.INSTANCE);
    }

    /**
     * Plays the current channel again with a recording start time; libVLC duplicates the stream to
     * the recording file while it shows it.
     */
    public void startRecording() {
        // Returns when no channel is current. The new command keeps the URI and options and takes
        // the current time as its recording start. startPlayback runs after the stop with
        // forceHardware false, so the VLC engine installed here is kept.
        PlayCommand command = getCurrentCommand();
        if (command == null)
            return;
        final PlayCommand recording = new PlayCommand(command.getUri(), command.getChannelOptions(),
                System.currentTimeMillis());
        captureStartParams();
        requirePlayer().stopThen(() -> {
            ensureVlcPlayer();
            startPlayback(recording, false, null);
        });
    }

    /**
     * Plays the current channel on without the recording. The live command is made current before
     * the player stops, so the stop is seen as the recording's end.
     */
    public void stopRecording() {
        PlayCommand command = getCurrentCommand();
        if (command == null || !command.hasRecordingStartTime())
            return;
        // The new command has no recording start time; forceHardware false keeps the current
        // engine.
        final PlayCommand live = new PlayCommand(command.getUri(), command.getChannelOptions(), null);
        captureStartParams();
        applyCommand(live);
        requirePlayer().stopThen(() -> startPlayback(live, false, null));
    }

    /**
     * Unlike runOnActivityThread, this drops the consumer when no live activity is attached.
     */
    public void runOnActivity(Consumer consumer) {
        PlayerHost activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new PlaybackConsumerRunnable(this, consumer));
        }
    }
}
