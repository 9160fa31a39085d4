/*
 * Drives video playback through a LibVLC MediaPlayer held in an atomic reference, and hands play
 * and pause to the cast session when one is connected. createPlayer builds a player, attaches the
 * shared VlcEventHandler and picks a renderer. It then either starts media at once through
 * MediaStarter or first sets up the video view with MediaStarter as the callback; MediaStarter
 * posts itself to the ServiceDispatcher and, when run, builds an IptvMedia from the service's
 * current command, sets it and plays. Teardown goes the other way: a player is taken out of
 * playerRef, cut off from events and views, and released on a separate thread that is joined for
 * up to five seconds. Many steps are posted to the ServiceDispatcher under integer ids, so that
 * work posted under id 9 by pause and stopMedia can be cancelled later by runInPlayer or by a
 * player event.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererItem;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.chromecast.cast.CastPlayer;
import ru.bellevio.android.iptv.common.chromecast.cast.RemotePauseTask;
import ru.bellevio.android.iptv.common.chromecast.cast.RemotePlayTask;
import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.NoOpRunnable;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.player.service.ServiceDispatcher;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.DeviceUtils;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.future.ValueFuture;

public class VlcPlaybackController extends CastPlayer implements PlayerEventListener {
    private static final String LOG_TAG = "u0";
    public static final int DEFAULT_VALUE = 0;
    public static final int UNSET_VALUE = -1;

    /**
     * Written by releasePlayer and set back to null by releaseMediaPlayer, which may run on the
     * release thread itself; volatile so each thread sees the other's write.
     */
    static volatile Thread releaseThread;

    static {
        // Constructed once when the class loads; the instance is not kept.
        new MediaPlayerEventLogger();
    }

    private final VlcEventHandler eventHandler;

    /**
     * Shared with eventHandler, which reads the same reference. Teardown paths use
     * getAndSet(null), so once a player is taken out, no other method here can reach it.
     */
    private final AtomicReference<MediaPlayer> playerRef = new AtomicReference<>();
    /**
     * Surface id returned by createSurface in registerPlaybackCallback and needed by
     * unregisterPlaybackCallback; a second registration overwrites it, so only the latest surface
     * can be removed.
     */
    private int callbackId;
    /**
     * Renderer chosen in createPlayer, cleared by detachPlayer; updateActivityState reports
     * casting whenever it is non-null, and switchPlayer compares it with the renderer currently
     * offered.
     */
    private RendererItem renderer;

    private final VlcProgressTracker positionTracker;
    private final VlcVideoLayout surfaceHandler;
    private final ChromecastConnector rendererManager;

    /**
     * Single reusable starter; switchPlayer stores the requested start params in it before a
     * player is created.
     */
    private final MediaStarter mediaStarter = new MediaStarter();

    /** LibVLC dialogs of this player; QuestionDialogConsumer reaches the player through it. */
    abstract class PlayerCallbacks implements Dialog.Callbacks {
        final VlcPlaybackController playbackController = VlcPlaybackController.this;
    }

    /**
     * Installed on the shared LibVLC instance by the constructor and by restoreDialogCallbacks;
     * login, progress and progress-update dialogs are ignored.
     */
    private final Dialog.Callbacks dialogCallbacks = new PlayerCallbacks() {
        @Override
        public void onDisplay(Dialog.QuestionDialog dialog) {
            // The question dialog is handed to the host through runWithCallback, and
            // QuestionDialogConsumer receives this callbacks object so that it can reach the
            // controller.
            runWithCallback(new QuestionDialogConsumer(this, dialog));
        }

        @Override
        public void onDisplay(Dialog.LoginDialog dialog) {
            //Ignore.
        }

        @Override
        public void onDisplay(Dialog.ErrorMessage message) {
            // LibVLC error messages are not shown; the text is only logged to analytics under the
            // "message" key of the error_vlc event.
            Bundle bundle = new Bundle();
            bundle.putString("message", message.getText());
            Analytics.getInstance().logEvent("error_vlc", bundle);
        }

        @Override
        public void onProgressUpdate(Dialog.ProgressDialog dialog) {
        }

        @Override
        public void onDisplay(Dialog.ProgressDialog dialog) {
        }

        @Override
        public void onCanceled(Dialog dialog) {
            // Assumes that any context attached to a dialog is a DialogFragment; another type
            // would fail the cast.
            if (dialog != null && dialog.getContext() != null) {
                ((DialogFragment) dialog.getContext()).dismiss();
            }
        }
    };

    /**
     * Registered by createPlayer for each new player and removes itself on the first Opening
     * event, so switchPlayer can tell a player that has not yet begun opening media by whether
     * this listener is still present.
     */
    private final PlayerEventListener stateListener = new PlayerEventListener() {

        @Override
        public void onPlayerEvent(PlayerEvent event) {
            if (event == PlayerEvent.Opening) {
                VlcPlaybackController.this.getEventDispatcher()
                        .removeListener(VlcPlaybackController.this.stateListener);
            }
        }
    };

    /**
     * A no-op cast listener is passed up; the surface layout and this controller both listen to
     * the same dispatcher that VlcEventHandler posts to, and the handler shares positionTracker
     * and playerRef with this class.
     */
    public VlcPlaybackController(PlaybackService service) {
        super(service, ChromecastService.noOpListener);

        positionTracker = new VlcProgressTracker();
        surfaceHandler = new VlcVideoLayout(this);
        rendererManager = ChromecastConnector.getInstance();
        EventDispatcher eventDispatcher = getEventDispatcher();
        eventDispatcher.addListener(surfaceHandler);
        eventDispatcher.addListener(this);

        eventHandler = new VlcEventHandler(context, surfaceHandler, eventDispatcher,
                positionTracker, playerRef);
        Dialog.setCallbacks(LibVlcHolder.getInstance(context), dialogCallbacks);
    }

    /**
     * Returns the audio track position saved in the command's video options; -1 there means none
     * was saved, so it falls back to the preferred language. Also -1 when either argument is null.
     */
    private int findAudioTrackIndex(MediaPlayer mediaPlayer, PlayCommand playCommand) {
        if (playCommand != null && mediaPlayer != null) {
            int index = playCommand.getChannelOptions().getVideoOptions().getAudioTrack();
            if (index == -1) {
                index = findLanguageTrackIndex(mediaPlayer);
            }
            return index;
        } else {
            return -1;
        }
    }

    /**
     * The result is a position in the filtered list from AudioTrackFilter, the same list that
     * selectAudioTrack indexes. A track matches when its lower-cased name contains the preferred
     * language's name in the device language or in English: with a Russian preference on an
     * English device both are "russian", so "Russian (AC3)" matches. The first match wins.
     */
    private int findLanguageTrackIndex(MediaPlayer mediaPlayer) {
        Locale locale = AppPreferences.getInstance(service)
                .getDefaultAudioTrackLocale().getLocale();
        String language = locale.getDisplayLanguage().toLowerCase();
        String englishLanguage = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase();

        List<MediaPlayer.TrackDescription> trackDescriptions = AudioTrackFilter.filterAudioTracks(mediaPlayer);
        for (int i = 0; i < trackDescriptions.size(); i++) {
            MediaPlayer.TrackDescription description = trackDescriptions.get(i);
            String name = description.name;
            if (name == null) {
                continue;
            }
            name = name.toLowerCase();
            if (name.contains(language) || name.contains(englishLanguage)) {
                return i;
            }
        }

        //Not found.
        return -1;
    }

    /**
     * Same lookup as for audio, but over the unfiltered SPU track array, so the position is the
     * one setSubtitleTrack expects. A saved index other than -1 is returned without checking it
     * against the track count.
     */
    private int findSubtitleTrackIndex(MediaPlayer mediaPlayer, PlayCommand playCommand) {
        if (playCommand == null || mediaPlayer == null) {
            return -1;
        }

        int subtitleTrackIndex = playCommand.getChannelOptions().getVideoOptions().getSubtitlesTrack();
        if (subtitleTrackIndex != -1) {
            return subtitleTrackIndex;
        }

        Locale locale = AppPreferences.getInstance(service)
                .getDefaultSubtitlesTrackLocale().getLocale();
        String language = locale.getDisplayLanguage().toLowerCase();
        // A preference whose display name lower-cases to "disabled" turns subtitle selection off
        // instead of being matched against track names.
        if ("disabled".equals(language)) {
            return -1;
        }

        String englishLanguage = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase();
        MediaPlayer.TrackDescription[] trackDescriptions = mediaPlayer.getSpuTracks();
        if (trackDescriptions != null) {
            for (int i = 0; i < trackDescriptions.length; i++) {
                MediaPlayer.TrackDescription description = trackDescriptions[i];
                if (description.name == null) {
                    continue;
                }
                String name = description.name.toLowerCase();
                if (name.contains(language) || name.contains(englishLanguage)) {
                    return i;
                }
            }
        }

        //Not found.
        return -1;
    }

    private MediaPlayer getPlayer() {
        return playerRef.get();
    }

    /**
     * Returns null when the service has no current command. For a catchup channel with a known
     * position, the command is rebuilt as a catchup stream at that position; otherwise the same
     * URI and options are reused with the given start time. updateCurrentPosition passes the
     * current time and restart passes null.
     */
    private PlayCommand createPlayCommand(Long startTime) {
        PlayCommand playCommand = service.getCurrentCommand();
        if (playCommand == null) {
            return null;
        }
        if (playCommand.getChannelOptions().hasCatchup()) {
            long position = positionTracker.getPosition();
            if (position != -1L) {
                return CatchupUtils.toCatchupStream(playCommand, playCommand.getChannelOptions().getCatchupOptions(), position,
                        ChromecastService.getInstance(service).isConnected(), startTime);
            }
        }
        return new PlayCommand(playCommand.getUri(), playCommand.getChannelOptions(), startTime);
    }

    /**
     * run posts this object under id 6, so the start happens on the dispatcher; accept is the step
     * that actually loads and plays media.
     */
    private class MediaStarter implements Runnable, Consumer<PlaybackController> {
        public PlayerStartParams startParams;

        @Override
        public void run() {
            ((ServiceDispatcher) getSeekController()).post(6, this);
        }

        @Override
        public void accept(PlaybackController originalController) {
            // The player may have been released or replaced since the post, and the current
            // command may have been cleared, so nothing is started in those cases.
            MediaPlayer mediaPlayer = getPlayer();
            PlayCommand playCommand = service.getCurrentCommand();
            if (mediaPlayer == null || mediaPlayer.isReleased() || playCommand == null) {
                return;
            }

            boolean castConnected = ChromecastService
                    .getInstance(context).isConnected();

            // Params stored by switchPlayer take precedence over the service's captured ones; they
            // remain on the shared starter until the next switchPlayer call.
            PlayerStartParams startParams = this.startParams != null ?
                    this.startParams : service.getStartParams();

            playCommand = CatchupUtils.applyStartPosition(playCommand, startParams, castConnected);

            IptvMedia media = new IptvMedia(LibVlcHolder.getInstance(context), context, playCommand);
            String userAgent = playCommand.getChannelOptions().getUserAgent();
            LibVLC libVLC = LibVlcHolder.getInstance(service);
            libVLC.setUserAgent(userAgent, userAgent);
            String httpReferrer = playCommand.getChannelOptions().getHttpRefererAgent();
            // The referer is always set, and an empty string replaces null so a value from an
            // earlier channel is overwritten.
            libVLC.setHttpReferer(httpReferrer != null ? httpReferrer : "");
            setMedia(mediaPlayer, media);

            try {
                // A fixed 100 ms pause between setting the media and playing; an interrupt is
                // swallowed and playback still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }

            // Checked again because the player can be released during the pause above.
            if (!mediaPlayer.isReleased()) {
                mediaPlayer.play();
                // The seek follows play(), using the start position that applyStartPosition put
                // into the command, and positionTracker is reset afterwards.
                Long position = playCommand.getStartPosition();
                if (position != null) {
                    mediaPlayer.setTime(position);
                }
                positionTracker.reset();

                PlayerStartParams requestedParams = this.startParams;
                if (requestedParams != null && requestedParams.callback != null) {
                    requestedParams.callback.run();
                }

                // The UI gets HARDWARE_PLUS or SOFTWARE depending on whether the new media has the
                // hardware decoder enabled.
                PlayerSettings.CodecMode codecMode = media.isHwDecoderEnabled() ?
                        PlayerSettings.CodecMode.HARDWARE_PLUS : PlayerSettings.CodecMode.SOFTWARE;
                runWithCallback(new TrackUiConsumer(codecMode));
            }
        }
    }

    /**
     * The old media's listener is removed before it is detached, so it sends no more events;
     * setMedia hands the new media to the player, which keeps its own reference, so the local one
     * is released. Example: old URI a, new URI b marks a media change as pending; the same URI
     * twice does not, and null replacing something does.
     */
    private void setMedia(MediaPlayer mediaPlayer, Media media) {
        IMedia oldMedia = mediaPlayer.getMedia();
        if (oldMedia != null) {
            oldMedia.setEventListener(null);
            mediaPlayer.setMedia(null);
            oldMedia.release();
        }

        if (media != null) {
            mediaPlayer.setMedia(media);
            media.release();
        }

        boolean change;
        if (oldMedia == null) {
            change = media != null;
        } else {
            change = media == null || !oldMedia.getUri().equals(media.getUri());
        }

        eventHandler.setMediaChangePending(change);
    }

    /**
     * setVideoTrackEnabled is not applied on the caller's thread; it is queued under id 13 as a
     * BoolConsumer for this player.
     */
    class GuardedMediaPlayer extends MediaPlayer {

        GuardedMediaPlayer() {
            super(LibVlcHolder.getInstance(context));
        }

        @Override
        public void setVideoTrackEnabled(boolean enabled) {
            ((ServiceDispatcher) getSeekController()).post(13,
                    new BoolConsumer(this, enabled));
        }

        /**
         * Skips a released player and logs an IllegalStateException from LibVLC instead of letting
         * it escape.
         */
        public void setVideoTrackEnabledSafe(boolean enabled, PlaybackController controller) {
            if (!isReleased()) {
                try {
                    super.setVideoTrackEnabled(enabled);
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, "Error executing setVideoTrackEnabled", e);
                }
            }
        }
    }

    /**
     * True only outside full screen and picture-in-picture, when DeviceUtils says the device
     * should release its player, and when canSwitchPlayer refuses. stopMedia and releaseSession do
     * nothing unless this holds; both pass their mediaSwitching flag as pipMode.
     */
    private boolean isSwitchAllowed(boolean fullScreenMode, boolean pipMode) {
        return !fullScreenMode && !pipMode &&
                DeviceUtils.shouldReleasePlayer(context) &&
                !canSwitchPlayer(pipMode);
    }

    @Override
    protected boolean isSeekAllowed(PlaybackController.SeekPosition seekPosition) {
        // Always false for this player.
        return false;
    }

    @Override
    public boolean isSeekable() {
        // Seeking is reported as possible only while no cast session is connected.
        return !isSessionConnected();
    }

    @Override
    public void stop() {
        MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null) {
            detachVideo(mediaPlayer);
            if (!mediaPlayer.isReleased())
                mediaPlayer.stop();
        }
    }

    /**
     * Resets the layout first. Views are detached only from a live player, but the surface
     * callback is removed in every case so the layout gets no more vout events, and the host is
     * then notified through PlayerEventConsumer.
     */
    private void detachVideo(MediaPlayer mediaPlayer) {
        surfaceHandler.resetLayout();

        IVLCVout vout = mediaPlayer.getVLCVout();
        if (!mediaPlayer.isReleased()) {
            vout.detachViews();
        }
        vout.removeCallback(surfaceHandler);

        runWithCallback(new PlayerEventConsumer(this));
    }

    @Override
    public void setupPlayer() {
        MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null) {
            // Same setup as createPlayer performs, but with no start callback, so the media is not
            // started afterwards.
            runWithCallback(new PlayerSetupConsumer(this, mediaPlayer, null));
        }
    }

    @Override
    public void stopMedia(boolean fullScreenMode, boolean mediaSwitching) {
        if (!isSwitchAllowed(fullScreenMode, mediaSwitching)) {
            return;
        }

        MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null) {
            // The pause flag is set before the stop is posted, so detachPlayer does not send
            // Stopped for this stop.
            eventHandler.setPaused(true);

            if (isPlaying() || isPaused()) {
                // Start params are captured only while playing or paused, so a later start can
                // resume from them.
                service.captureStartParams();
            }

            ((ServiceDispatcher) getSeekController()).post(9,
                    new StopMediaConsumer(mediaPlayer));
        }
    }

    @Override
    public void restoreDialogCallbacks() {
        Dialog.setCallbacks(LibVlcHolder.getInstance(context), dialogCallbacks);
    }

    @Override
    public void releaseSession(boolean fullScreenMode, boolean mediaSwitching) {
        // Dialog callbacks are cleared even when the session is kept and the method returns early.
        LibVlcHolder.withLibVlc(ClearDialogCallbacksConsumer.INSTANCE);
        if (!isSwitchAllowed(fullScreenMode, mediaSwitching)) {
            return;
        }

        // The player is taken out before teardown, and the LibVLC holder is released before the
        // player itself; the player's release is posted under id 8.
        MediaPlayer mediaPlayer = playerRef.getAndSet(null);
        if (mediaPlayer != null) {
            detachVideo(mediaPlayer);
            LibVlcHolder.release();
            detachPlayer(mediaPlayer);
            ((ServiceDispatcher) getSeekController()).post(8,
                    new ReleasePlayerSyncConsumer(this, mediaPlayer));
        }
    }

    @Override
    public void attachHost(PlayerHost host) {
        surfaceHandler.setHost(host);
        // The host must be a VideoActivity; its subtitles surface is passed to the layout with the
        // host.
        surfaceHandler.setSubtitlesSurface(((VideoActivity) host).getSubtitlesSurface());
    }

    @Override
    public void disconnect() {
        if (!isSessionConnected()) {
            // Only the local player is stopped, and only without a cast session; start params are
            // cleared afterwards so a later start does not resume the old position.
            stopThen(NoOpRunnable.INSTANCE);
            service.clearStartParams();
        }
    }

    @Override
    public void release() {
        super.release();
        runWithCallback(new DetachSurfaceConsumer(this));
        LibVlcHolder.withLibVlc(DialogCallbackClearer.INSTANCE);
    }

    /**
     * Returns the first video track of the current media, or null when there is no live player, no
     * media, no track list or no video track. getMedia hands back a retained reference, so it is
     * released in finally on every path.
     */
    IMedia.VideoTrack findVideoTrack() {
        MediaPlayer player = getPlayer();
        if (player == null || player.isReleased()) {
            return null;
        }
        org.videolan.libvlc.interfaces.IMedia libvlcMedia = player.getMedia();
        if (null == libvlcMedia) {
            return null;
        }
        try {
            // Track list is read through the native method because it is not exposed publicly.
            final Method getTracks = Media.class.getDeclaredMethod("nativeGetTracks");
            getTracks.setAccessible(true);
            // Any failure of the reflective call is logged and turns into null instead of an
            // exception.
            final IMedia.Track[] tracks = (IMedia.Track[]) getTracks.invoke(libvlcMedia);
            if (tracks == null) return null;

            for (IMedia.Track track : tracks) {
                if (track.type == IMedia.Track.Type.Video) {
                    return (IMedia.VideoTrack) track;
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().logError(LOG_TAG,
                    "Error invocation Media.nativeGetTracks", e);
        } finally {
            libvlcMedia.release();
        }
        return null;
    }

    /** The layout lets go of the screen's surface. */
    public void detachSurface(PlayerHost host) {
        surfaceHandler.detachSurface();
    }

    @Override
    public void detachHost() {
        surfaceHandler.setHost(null);
    }

    /**
     * If views are already attached, only the callback runs. Otherwise the surface, video view and
     * optional subtitles view are set and the layout is registered as the vout callback before
     * attachViews; the callback runs only after a successful attach. A released player returns
     * without running the callback.
     */
    public void attachVideoView(MediaPlayer mediaPlayer, Runnable callback,
                                PlayerHost playerHost, SurfaceView videoView) {
        if (mediaPlayer.isReleased()) {
            return;
        }
        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (vlcVout.areViewsAttached()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        surfaceHandler.attachSurface(videoView);
        vlcVout.setVideoView(videoView);
        SurfaceView subtitlesView = ((VideoActivity) playerHost).getSubtitlesSurface();
        if (subtitlesView != null) {
            vlcVout.setSubtitlesView(subtitlesView);
        }
        vlcVout.addCallback(surfaceHandler);
        try {
            vlcVout.attachViews(surfaceHandler);
            if (callback != null) {
                callback.run();
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // An attach failure becomes an Error event only if the player was not released
            // meanwhile, since a release during attach is expected to make attaching fail.
            if (!mediaPlayer.isReleased()) {
                getEventDispatcher().onPlayerEvent(PlayerEvent.Error);
                Analytics.getInstance().logError(LOG_TAG, "Error " +
                        "attach view", e);
            }
        }

        // The view is invalidated whether or not attaching succeeded.
        videoView.invalidate();
    }

    public void registerPlaybackCallback(MediaPlayer mediaPlayer,
                                         Runnable callback, PlayerHost host) {
        VideoActivity playerHost = (VideoActivity) host;
        callbackId = playerHost.getSurfaceManager().createSurface(null,
                new SurfaceAttachConsumer(this, mediaPlayer, callback, playerHost));
    }

    public void unregisterPlaybackCallback(PlayerHost host) {
        VideoActivity playerHost = (VideoActivity) host;
        playerHost.getSurfaceManager().removeSurfaceById(callbackId, null);
    }

    /**
     * Shows the current codec mode and marks the cast state as active whenever a renderer is set.
     */
    public void updateActivityState(PlayerHost host) {
        VideoActivity videoActivity = (VideoActivity) host;
        videoActivity.showOption(getPlayerOutput());
        videoActivity.updateCastState(renderer != null);
    }

    /**
     * Releases the given player synchronously, with a bounded wait, then calls createPlayer, which
     * builds a new player only if playerRef is empty.
     */
    public void restartPlayer(MediaPlayer mediaPlayer) {
        releasePlayer(mediaPlayer);
        createPlayer();
    }

    /**
     * Starting is queued under id 7 while the activity state refresh runs through the host
     * callback, and video layout handling is turned back on.
     */
    public void startWithParams(PlayerStartParams params, PlaybackController controller) {
        ((ServiceDispatcher) getSeekController()).post(7,
                new StartPlayerConsumer(this, params));
        runWithCallback(new ActivityStateConsumer(this));
        surfaceHandler.setIgnoreVideoLayout(false);
    }

    @Override
    protected void seekInternal(long mediaTime) {
        MediaPlayer player = getPlayer();
        if (player != null && !player.isReleased()) {
            // The tracker is told about the jump before the time changes.
            positionTracker.requestSkip();
            player.setTime(mediaTime);
        }
    }

    /**
     * Cancels queued id-9 work so a pending stop from pause or stopMedia cannot hit the new
     * player, clears the pause flag, then releases the current player synchronously before running
     * the callback; the callback runs in both branches.
     */
    @Override
    public void runInPlayer(@NonNull Runnable callback) {
        ((ServiceDispatcher) getSeekController()).cancelMessages(9);

        eventHandler.setPaused(false);

        MediaPlayer mediaPlayer = playerRef.getAndSet(null);
        if (mediaPlayer == null) {
            callback.run();
        } else {
            detachPlayer(mediaPlayer);
            Objects.requireNonNull(IptvApplication.get(service));
            releasePlayer(mediaPlayer);
            callback.run();
        }
    }

    @Override
    public void next() {
        preferences.execute(new PlayerActionRunnable(this));
    }

    @Override
    public void previous() {
        preferences.execute(new PlayerTaskRunnable(this));
    }

    /**
     * Without a switch, or without a current player, a player is created at once. With a current
     * player, that player is detached and its views removed, and the method returns without
     * calling createPlayer. An error while releasing the old player releases it and rethrows; the
     * outer catch logs it and still creates a player.
     */
    public void switchPlayer(PlayerStartParams params, PlaybackController controller) {
        try {
            mediaStarter.startParams = params;

            boolean switchPlayer = true;
            // While stateListener is still registered, the renderer offered now is compared with
            // the one the player was made with; the same renderer object means no switch.
            if (getEventDispatcher().hasListener(stateListener)) {
                RendererItem rendererItem = rendererManager.awaitRendererItem();
                switchPlayer = renderer != rendererItem;
            }

            if (switchPlayer) {
                MediaPlayer mediaPlayer = playerRef.getAndSet(null);
                if (mediaPlayer != null) {
                    try {
                        isPaused();
                        detachPlayer(mediaPlayer);

                        PlayerPositionRunnable releaseRunnable = new PlayerPositionRunnable(this, mediaPlayer);
                        surfaceHandler.resetLayout();
                        IVLCVout vout = mediaPlayer.getVLCVout();
                        if (!mediaPlayer.isReleased()) {
                            Objects.requireNonNull(IptvApplication.get(service));
                            vout.detachViews();
                            releaseRunnable.run();
                        }
                        vout.removeCallback(surfaceHandler);
                        return;
                    } catch (Exception e) {
                        releasePlayer(mediaPlayer);
                        throw e;
                    }
                }
            }
            createPlayer();
        } catch (Exception e) {
            //Something wrong with player
            Analytics.getInstance().logError(LOG_TAG,
                    "Error when releasing player", e);
            createPlayer();
        }
    }

    /**
     * Stops LibVLC events from reaching eventHandler. A Stopped event is sent unless the media
     * state is 1 or 2 or the handler is marked paused, and the renderer is forgotten so the next
     * player picks one again.
     */
    private void detachPlayer(MediaPlayer mediaPlayer) {
        mediaPlayer.setEventListener(null);
        EventDispatcher dispatcher = getEventDispatcher();
        int mediaState = dispatcher.getMediaState();
        com.google.firebase.crashlytics.h.j.l0.l(mediaState);
        boolean mediaStateFinishedOrError = mediaState == 1 || mediaState == 2;
        if (!mediaStateFinishedOrError && !eventHandler.isPaused()) {
            dispatcher.onPlayerEvent(PlayerEvent.Stopped);
        }
        renderer = null;
    }

    /**
     * Selects the audio track at the given position of the filtered track list.
     *
     * @return whether the track was changed
     */
    static boolean selectAudioTrack(int track, MediaPlayer mediaPlayer) {
        // Example: the filtered list holds ids [3, 5] and track 1 maps to id 5, so
        // setAudioTrack(5) runs and true is returned unless 5 is already selected. A position at
        // or past the list size returns false; callers must not pass a negative position.
        if (mediaPlayer.isReleased()) {
            return false;
        }
        List<MediaPlayer.TrackDescription> tracks = AudioTrackFilter
                .filterAudioTracks(mediaPlayer);
        if (track < tracks.size()) {
            int id = tracks.get(track).id;
            int current = mediaPlayer.getAudioTrack();
            if (current != id) {
                mediaPlayer.setAudioTrack(id);
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: pause, detach the media with its listener removed, release the media, then
     * the player. Clearing releaseThread lets releasePlayer's single read see that the release has
     * already finished.
     */
    static void releaseMediaPlayer(MediaPlayer mediaPlayer) {
        mediaPlayer.pause();
        IMedia media = mediaPlayer.getMedia();
        if (media != null) {
            media.setEventListener(null);
            mediaPlayer.setMedia(null);
            media.release();
        }
        mediaPlayer.release();
        releaseThread = null;
    }

    /**
     * A new player gets the state listener, the event handler and the renderer offered by
     * ChromecastConnector. With no renderer while a cast session is connected, an Error is sent
     * and playback is stopped instead of starting locally. An existing but released player is left
     * untouched.
     */
    private void createPlayer() {
        MediaPlayer mediaPlayer = playerRef.get();

        boolean newPlayer = mediaPlayer == null;
        if (newPlayer) {
            mediaPlayer = new GuardedMediaPlayer();
            playerRef.set(mediaPlayer);

            EventDispatcher eventDispatcher = getEventDispatcher();
            eventDispatcher.addListener(stateListener);

            mediaPlayer.setEventListener(eventHandler);
            renderer = rendererManager.awaitRendererItem();

            if (renderer != null) {
                FileUtils.logDebug(LOG_TAG, "create player with renderer " + renderer.displayName);
                mediaPlayer.setRenderer(renderer);
            } else {
                boolean cast = ChromecastService.getInstance(
                        context).isConnected();
                if (cast) {
                    //We fail in case of Chromecast.
                    eventDispatcher.onPlayerEvent(PlayerEvent.Error);
                    stopThen(NoOpRunnable.INSTANCE);
                    return;
                }
                FileUtils.logDebug(LOG_TAG, "create player no renderer");
            }
        } else if (mediaPlayer.isReleased()) {
            return;
        }

        // Media starts at once when no activity is showing, when casting, or when views are
        // already attached. Otherwise only a new player is set up with mediaStarter as the
        // callback; an existing player without views does nothing.
        if (!service.isActivityRunning() ||
                ChromecastService.getInstance(service).isConnected() ||
                mediaPlayer.getVLCVout().areViewsAttached()) {
            mediaStarter.run();
        } else if (newPlayer) {
            MediaStarter callback = mediaStarter;
            runWithCallback(new PlayerSetupConsumer(this, mediaPlayer, callback));
        }
    }

    public void releasePlayerSync(MediaPlayer mediaPlayer, PlaybackController controller) {
        releasePlayer(mediaPlayer);
    }

    /**
     * Release runs on its own thread and is joined for at most 5000 ms, so a stuck native release
     * delays the caller by at most five seconds; an interrupt is only logged.
     */
    private void releasePlayer(MediaPlayer mediaPlayer) {
        try {
            releaseThread = new Thread(new ReleaseMediaRunnable(mediaPlayer),
                    "ReleasePlayer-" + System.currentTimeMillis());
            releaseThread.start();
            // The release thread clears the field when it finishes, so read it once.
            Thread thread = releaseThread;
            if (thread != null) {
                thread.join(5000);
            }
        } catch (InterruptedException e) {
            Analytics.getInstance().logError(LOG_TAG, "Error releasing player", e);
        }
    }

    /**
     * One step is 1/max of the stream range; with a maximum of 15, about 0.067 per call.
     */
    public void volumeUp() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            setVolume(1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public void volumeDown() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            setVolume(-1f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * The percentage is a relative change. The current level also counts any software boost above
     * 100%, and the result is capped at the device maximum, or at twice it while already boosted.
     * Example with a maximum of 15: at 10 and VLC volume 100, +1/15 sets the device to 11 and the
     * percent to 73. At 15, +1/15 gives 16, which leaves the device at 15 and sets VLC to 107. At
     * 14, +2/15 crosses the maximum, is clamped to 15 and returns false.
     */
    @Override
    public boolean setVolume(float percentage) {
        MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null && !mediaPlayer.isReleased()) {
            AudioManager audioManager = getAudioManager();
            if (audioManager == null) {
                return false;
            }
            int maxDevice = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // If we set a target volume over 100%, compute the VLC software volume from current device volume and
            // current VLC software volume (if current device volume is over 100%, there is a VLC software volume).
            float libVLC_percentage = mediaPlayer.getVolume();
            if (libVLC_percentage > 100) {
                currentVolume += (libVLC_percentage - 100) * maxDevice / 100;
            }

            // Compute target volume
            float maxVolume = maxDevice;
            float targetVolume = percentage * maxVolume + currentVolume;
            boolean isOverAmplified = Float.compare(targetVolume, maxVolume) > 0;
            boolean crossesMaxVolume = Float.compare(currentVolume, maxVolume) < 0 && isOverAmplified;

            // Limits target volume (between 0% and max% depending on the current VLC software volume)
            int volume = Math.round(Math.min(Math.max(targetVolume, 0f),
                    (isOverAmplified && !crossesMaxVolume ? 2 : 1) * maxDevice));

            // Set new volume
            int percent;
            if (volume <= maxDevice) {
                if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    // Set device volume if it is different
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        // If the first silent set did not take effect, it is retried with the
                        // system volume UI shown; a SecurityException leaves the device volume as
                        // it was, and the level actually reached is read back.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                        }
                    } catch (SecurityException ignored) {
                    }
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // Set software volume to 100%
                mediaPlayer.setVolume(100);
                percent = Math.round(volume * 100f / maxVolume);
            } else {
                // Software volume relative to the max device volume
                percent = Math.round(volume * 100f / maxVolume);
                mediaPlayer.setVolume(percent);
            }

            // The percent sent to the host is the level actually applied, so it can differ from
            // the request after clamping.
            runWithCallback(new VideoSelectConsumer(percent));
            return !crossesMaxVolume;
        }
        return false;
    }

    /**
     * Selection is skipped when no saved or language-matched track exists.
     */
    public void applyAudioTrack(PlayCommand playCommand, PlaybackController controller) {
        MediaPlayer mediaPlayer = getPlayer();
        int index = findAudioTrackIndex(mediaPlayer, playCommand);
        if (index != -1) {
            selectAudioTrack(index, mediaPlayer);
        }
    }

    public void applySubtitleTrack(PlayCommand playCommand, PlaybackController controller) {
        int index = findSubtitleTrackIndex(getPlayer(), playCommand);
        if (index != -1) {
            // The subtitle track is set asynchronously through the preferences executor.
            preferences.async(new SetSubtitleTrackSupplier(this, index));
        }
    }

    @Override
    protected ValueFuture getAudioTracks(int channelId, int playbackPosition) {
        MediaPlayer player = getPlayer();
        // Returns an async PlayerSupplier result for a live player, otherwise a future already
        // completed with FALSE.
        return player != null && !player.isReleased() ? preferences.async(new PlayerSupplier(
                playbackPosition, player)) : preferences.completedFuture(Boolean.FALSE);
    }

    /**
     * mediaPosition indexes the array from getSpuTracks, not track ids; returns false for a
     * missing or released player, no tracks, or a position past the end.
     */
    public Boolean setSubtitleTrack(int mediaPosition) {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            return false;
        }

        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
        if (tracks != null && mediaPosition < tracks.length) {
            mediaPlayer.setSpuTrack(tracks[mediaPosition].id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds track names in array order together with the position of the selected track id; the
     * position stays -1 when the selected id is not in the array. An empty list is returned when
     * there is no live player or no track array.
     */
    public PlaybackController.TrackList getSubtitleTracks() {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            return new PlaybackController.TrackList();
        }
        int currentSpuTrack = mediaPlayer.getSpuTrack();
        int currentTrackPosition = -1;
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();

        if (tracks == null) {
            return new PlaybackController.TrackList();
        }

        List<String> trackNames = new ArrayList<>();
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackDescription track = tracks[i];
            trackNames.add(track.name);

            if (track.id == currentSpuTrack) {
                currentTrackPosition = i;
            }
        }

        return new PlaybackController.TrackList(trackNames, currentTrackPosition);
    }

    @Override
    public void setAspectRatio(PlayerSettings.AspectRatio aspectRatio) {
        surfaceHandler.setAspectRatio(aspectRatio);
    }

    @Override
    public void setScale(float scale) {
        surfaceHandler.setScale(scale);
    }

    /**
     * Drops the current media before reporting ChromecastError, so the local player stops showing
     * the cast stream.
     */
    public void handleChromecastError(PlaybackController controller) {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer != null && !mediaPlayer.isReleased()) {
            setMedia(mediaPlayer, null);
            getEventDispatcher().onPlayerEvent(PlayerEvent.ChromecastError);
        }
    }

    @Override
    public void setVideoFormat(PlaybackController.VideoFormat format) {
        ((ServiceDispatcher) getSeekController()).post(16,
                new ConfigConsumer(this, format));
    }

    public void onHostDetached(PlayerHost host) {
        surfaceHandler.setHost(null);
    }

    @Override
    protected ValueFuture getSubtitleTracks(int channelId, int subtitleId) {
        // subtitleId is passed as the position given to SetSubtitleTrackSupplier.
        return preferences.async(new SetSubtitleTrackSupplier(this, subtitleId));
    }

    @Override
    public void setSpeed(float speed) {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer != null && !mediaPlayer.isReleased()) {
            mediaPlayer.setRate(speed);
        }
    }

    @Override
    public ValueFuture getVideoTracks() {
        MediaPlayer mediaPlayer = getPlayer();
        // Returns an empty track list, already completed, when there is no live player.
        return mediaPlayer == null || mediaPlayer.isReleased() ?
                preferences.completedFuture(new PlaybackController.TrackList()) :
                preferences.async(new AudioTrackSupplier(mediaPlayer));
    }

    @Override
    public void pause() {
        // Locally a live stream is paused and, 100 ms later, stopped through a message under id 9,
        // which runInPlayer or player event ordinal 5 can cancel first.
        if (isSessionConnected()) {
            preferences.execute(new RemotePauseTask(this));
        } else {
            MediaPlayer mediaPlayer = getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                Objects.requireNonNull(IptvApplication.get(service));
                if (isLive()) {
                    eventHandler.setPaused(true);
                    ((ServiceDispatcher) getSeekController()).postDelayed(9,
                            new StopPlayerConsumer(mediaPlayer), 100L);
                }
            }
        }
    }

    /**
     * Plays again as the play button does; a player that is playing, or a cast session, is left as it is.
     */
    @Override
    public void resume() {
        MediaPlayer mediaPlayer = getPlayer();
        if (!isSessionConnected() && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
            restartPlayback();
        }
    }

    @Override
    public void updateCurrentPosition() {
        PlayCommand playCommand = createPlayCommand(System.currentTimeMillis());
        if (playCommand != null) {
            service.applyCommand(playCommand);
        }
    }

    @Override
    protected void play() {
        MediaPlayer mediaPlayer = getPlayer();
        // For live playback with a current program in the TV guide holder, a fresh start with the
        // service's params replaces plain play.
        if (mediaPlayer != null && isLive()) {
            CurrentProgramHolder programHolder = (CurrentProgramHolder) App.getInstance()
                    .getTvgHolder().getValue();
            if (programHolder != null && programHolder.getCurrentProgram().getCurrent() != null) {
                startPlayback(service.getStartParams());
                return;
            }
        }
        if (isSessionConnected()) {
            preferences.execute(new RemotePlayTask(this));
        } else {
            if (mediaPlayer != null) {
                // An idle or non-live player just resumes. A live player that is already playing
                // is stopped and restarted with newly captured params, unless there is no current
                // command.
                if (!isPlaying() || !isLive()) {
                    mediaPlayer.play();
                    return;
                }
                if (service.getCurrentCommand() == null) {
                    return;
                }
                getEventDispatcher().release();
                service.captureStartParams();
                mediaPlayer.stop();
            }
            startPlayback(service.getStartParams());
        }
    }

    @Override
    public void playWithParams(PlayerStartParams params) {
        // Does nothing without a current command; otherwise the start is queued under id 5.
        if (service.getCurrentCommand() != null) {
            ((ServiceDispatcher) getSeekController()).post(5,
                    new StartWithParamsConsumer(this, params));
        }
    }

    @Override
    public void restart() {
        PlayCommand playCommand = createPlayCommand(null);
        if (playCommand != null) {
            service.startPlayback(playCommand, true, null);
        }
    }

    /**
     * Works from the event's ordinal. Ordinals 0 and 1 queue audio or subtitle selection under ids
     * 14 and 15, but only when a track index can be found, so no work is posted when nothing
     * matches. Ordinal 5 cancels queued id-9 stops, 14 reports a finished seek, and 19 detaches
     * the video.
     */
    @Override
    public void onPlayerEvent(PlayerEvent event) {
        PlayCommand playCommand = service.getCurrentCommand();
        switch (event.ordinal()) {
            case 0:
                if (playCommand != null && findAudioTrackIndex(getPlayer(), playCommand) != -1) {
                    ((ServiceDispatcher) getSeekController()).post(14,
                            new SelectAudioTrackConsumer(this, playCommand));
                }
                break;
            case 1:
                if (playCommand != null && findSubtitleTrackIndex(getPlayer(), playCommand) != -1) {
                    ((ServiceDispatcher) getSeekController()).post(15,
                            new StateConsumer(this, playCommand));
                }
                break;
            case 5:
                ((ServiceDispatcher) getSeekController()).cancelMessages(9);
                break;
            case 14:
                service.onSeekFinished();
                break;
            case 19:
                MediaPlayer mediaPlayer = playerRef.get();
                if (mediaPlayer != null) {
                    detachVideo(mediaPlayer);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public PlayerSettings.CodecMode getPlayerOutput() {
        PlayerSettings.CodecMode codecMode = PlayerSettings.CodecMode.SOFTWARE;
        if (ChromecastService.getInstance(context).isConnected()) {
            return codecMode;
        }

        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer == null) {
            return null;
        }
        IptvMedia media = (IptvMedia) mediaPlayer.getMedia();
        if (media == null) {
            return null;
        }
        boolean hwdecEnabled = media.isHwDecoderEnabled();
        media.release();

        return hwdecEnabled ? PlayerSettings.CodecMode.HARDWARE_PLUS : codecMode;
    }

    @Override
    protected PlayerEventListener createOptions() {
        return new EventDispatcher();
    }

    @Override
    public PlaybackInfo createPosition() {
        // The same tracker instance that eventHandler updates is handed out, so both see the same
        // position.
        return positionTracker;
    }

    @Override
    public ValueFuture getVideoOutput() {
        if (isSessionConnected()) {
            return super.getVideoOutput();
        }

        // Without a cast session the result comes asynchronously from SubtitleTracksSupplier.
        return preferences.async(new SubtitleTracksSupplier(this));
    }

    public void updateVideoSurfaces(PlaybackController controller) {
        MediaPlayer mediaPlayer = getPlayer();
        // Only a playing player gets the refresh task, which is posted to the service.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            MediaPlayerEventTask task = new MediaPlayerEventTask(this, mediaPlayer);
            Objects.requireNonNull(IptvApplication.get(service));
            service.post(task);
        }
    }

    public void applyVideoAspect(PlaybackController.VideoFormat format, PlaybackController controller) {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            return;
        }
        mediaPlayer.setAspectRatio(format.aspectRatio);
        // A scale of exactly 1.0 is sent to LibVLC as 0, its value for fitting the video to the
        // window; other scales pass through.
        float scale = Float.compare(1.0f, format.scale) != 0 ? format.scale : 0.0f;
        mediaPlayer.setScale(scale);
        mediaPlayer.getVLCVout().setWindowSize(format.width, format.height);
    }

    @Override
    protected void onRemoteStopped() {
        MediaPlayer mediaPlayer = getPlayer();
        // Acts only on a live player that has media and whose media state is 4 or 6. If the cast
        // device has no current item and is not paused, the error handling is queued under id 12.
        if (mediaPlayer != null && !mediaPlayer.isReleased() && mediaPlayer.hasMedia()) {
            int mediaState = getEventDispatcher().getMediaState();
            com.google.firebase.crashlytics.h.j.l0.l(mediaState);
            if (mediaState == 4 || mediaState == 6) {
                if (remoteMediaClient.getCurrentItem() == null &&
                        remoteMediaClient.getPlayerState()
                                != MediaStatus.PLAYER_STATE_PAUSED) {
                    ((ServiceDispatcher) getSeekController()).post(12,
                            new HandleChromecastErrorConsumer(this));
                }
            }
        }
    }

    @Override
    @NonNull
    public int getPlayerState() {
        // Defers to the cast session when connected. Otherwise the helper's result for the
        // dispatcher's media state is mapped to an int code: 2 stays 2, 3 and 5 become 4, 4
        // becomes 3, and anything else becomes 1.
        if (isSessionConnected()) {
            return super.getPlayerState();
        } else {
            int state;
            switch (com.google.firebase.crashlytics.h.j.l0.j(getEventDispatcher().getMediaState())) {
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 4;
                    break;
                case 4:
                    state = 3;
                    break;
                case 5:
                    state = 4;
                    break;
                default:
                    state = 1;
                    break;
            }
            return state;
        }
    }

    @Override
    public boolean hasVideoTrack() {
        MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer == null) {
            return false;
        }

        // False without a player or media; otherwise the result is whatever isDuplicateToFile
        // returns for the current media, whose reference from getMedia is then released.
        IptvMedia media = (IptvMedia) mediaPlayer.getMedia();
        if (media == null) {
            return false;
        }

        boolean isFile = media.isDuplicateToFile();
        media.release();
        return isFile;
    }
}
