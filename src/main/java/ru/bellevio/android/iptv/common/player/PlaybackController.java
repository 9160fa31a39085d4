/*
 * Base class for a playback engine run by PlaybackService. Subclasses supply the engine operations
 * (play, stop, seekInternal, track lists, player state), while this class runs a shared, debounced
 * seek flow and the event plumbing. A seek request from seekTo, seekForward or seekBackward is
 * stored as a SeekPosition in pendingSeek and announced with SeekStart through the
 * PlayerSessionController. A delayed message is then posted on the ServiceDispatcher, and a new
 * request within the delay replaces it. While a seek is pending, getPlaybackPosition reports its
 * target instead of the engine's position. cancelSeek, stopThen and events from the state
 * controller clear it, emitting SeekEnd and notifying the service.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import epg.cache.Program;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.player.service.PlaybackUtils;
import ru.bellevio.android.iptv.common.player.service.SeekStepper;
import ru.bellevio.android.iptv.common.player.service.ServiceDispatcher;
import ru.bellevio.android.iptv.common.player.service.ServiceHost;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.DeviceUtils;
import ru.bellevio.android.iptv.common.util.observable.ObservableStore;
import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * Abstracts playback controls.
 */
public abstract class PlaybackController {

    /**
     * Immutable pair of track names and a selected position; the no-argument form gives an empty
     * list with selectedIndex -1.
     */
    public static class TrackList {
        public final List<String> tracks;
        public final int selectedIndex;

        public TrackList() {
            this(Collections.emptyList(), -1);
        }

        public TrackList(List<String> tracks, int selectedIndex) {
            this.tracks = tracks;
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Refers to one entry of a TrackList by index; getName reads the list directly, so an index
     * outside the list makes List.get throw IndexOutOfBoundsException.
     */
    public static class TrackItem {
        final TrackList trackList;
        final int index;

        public TrackItem(TrackList trackList, int index) {
            this.trackList = trackList;
            this.index = index;
        }

        public String getName() {
            return trackList.tracks.get(index);
        }
    }

    /**
     * Watches state-controller events and drops a pending seek when it can no longer be honoured;
     * it returns at once while no seek is pending.
     */
    private class PlayerStateListener implements PlayerEventListener {
        @Override
        public void onPlayerEvent(PlayerEvent event) {
            SeekPosition position = pendingSeek.get();
            if (position == null)
                return;

            // Ordinals of PlayerEvent.
            switch (event.ordinal()) {
                // For ordinal 4 the seek is kept unless it targets the current channel and
                // isSeekAllowed rejects it; the base isSeekAllowed always returns false, so
                // without an override such a seek is cancelled here.
                case 4:
                    PlayCommand media = App.getInstance().getCurrentChannel();
                    if (position.media.isSameAs(media) && !isSeekAllowed(position))
                        cancelSeek();
                    break;
                // Ordinals 9 and 18 cancel the pending seek unconditionally.
                case 9:
                case 18:
                    cancelSeek();
                    break;
            }
        }
    }

    /**
     * Implements {@link PlaybackInfo} and adds other seek related params.
     */
    public static class SeekPosition implements PlaybackInfo {
        /**
         * seekTo fills these as follows: startTime is the player position before the first seek of
         * a chain, position is the requested target, and offset is the wall-clock time of the
         * request.
         */
        public SeekPosition(long startTime,
                            long position,
                            long duration,
                            long offset,
                            @NonNull PlayCommand media,
                            @Nullable Program mediaInfo,
                            boolean seekable) {
            this.startTime = startTime;
            this.position = position;
            this.duration = duration;
            this.offset = offset;
            this.media = media;
            this.mediaInfo = mediaInfo;
            this.seekable = seekable;
        }

        @Override
        public long getPosition() { return position; }

        @Override
        public long getDuration() {
            return duration; }

        @Override
        public boolean isPlaying() {
            // True when PlaybackUtils.hasNoDuration holds for this position; isLive applies the
            // same check to the engine's own position.
            return PlaybackUtils.hasNoDuration(this);
        }

        /**
         * Converts the seek position to the timeline of the given program.
         *
         * @param pi program to convert to, may be null.
         * @return time in ms corresponding to program (@link pi).
         */
        public long getTimeFor(Program pi) {
            // Example: position 60000 on a program starting at 1000000, converted to a program
            // starting at 940000, gives 60000 + 1000000 - 940000 = 120000. If either program is
            // null, the position is returned unchanged.
            Program cpi = this.mediaInfo;
            if (cpi == null || pi == null)
                return position;
            long seekTime = position + cpi.getStartTime() - pi.getStartTime();
            mediaInfo.getStartTime();
            return seekTime;
        }

        /**
         * Start point of the seek chain; a follow-up seekTo reuses it, so chained presses keep the
         * original base position and length.
         */
        public long getStart() {
            return startTime;
        }

        public boolean isSeekableFlag() {
            return seekable;
        }

        private final long startTime;
        private final long position;
        private final long duration;
        private final boolean seekable;
        private final PlayCommand media;
        public final Program mediaInfo;
        /**
         * Not final; switchSession passes it as the offset when building catchup options.
         */
        long offset;
    }

    /**
     * Mutable description of the video output with scale defaulting to 1.0; with only defaults,
     * toString yields ar=null scale=1.0 size=0x0.
     */
    public static class VideoFormat {
        public String aspectRatio;
        public int width;
        public int height;
        public float scale = 1.0F;

        @Override
        @NonNull
        public String toString() {
            return "ar=" + aspectRatio + " scale=" + scale + " size=" + width + "x" + height;
        }
    }

    public static final int STATE_NONE = 0;

    /**
     * Posts and cancels messages on the service's background looper; id 18 carries the delayed
     * seek, and cancelAll drops it along with everything else.
     */
    protected final ServiceDispatcher scheduler = new ServiceDispatcher(this, PlaybackService.getBackgroundLooper());
    protected final PlaybackService service;
    public final Context context;
    /**
     * Keeps what is the current pending seek request.
     */
    private final AtomicReference<SeekPosition> pendingSeek = new AtomicReference<>();
    /**
     * Supplies the current seek step; it is reset when a new chain starts or a seek is cancelled,
     * and advanced with each target in seekTo.
     */
    private final SeekStepper seekStepper =
            new SeekStepper(new int[]{10 * 1000, 10, 30 * 1000, 20, 60 * 1000});

    private final PlayerSessionController stateController;

    protected final ObservableStore preferences;

    /**
     * Builds the preferences store on the service handler and hooks PlayerStateListener, so the
     * state controller's events can cancel pending seeks.
     */
    protected PlaybackController(PlaybackService service) {
        preferences = ObservableStore.create(PlaybackService.getHandler());

        this.service = service;
        context = service;

        stateController = new PlayerSessionController(service);
        stateController.addListener(new PlayerStateListener());
    }

    /**
     * Current program from the app's TV guide holder, or null when no holder is set.
     */
    private Program getCurrentMedia() {
        CurrentProgramHolder currentMediaHolder =
                (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
        return currentMediaHolder == null ? null : currentMediaHolder.getCurrentProgram().getCurrent();
    }

    protected boolean isSeekAllowed(SeekPosition seek) {
        return false;
    }

    public boolean isSeeking() {
        return pendingSeek.get() != null;
    }

    /**
     * On TV, switching is allowed when the background play type is 3 or bg is true; elsewhere it
     * is allowed unless the type is 1 while audio is disabled.
     */
    public boolean canSwitchPlayer(boolean bg) {
        AppPreferences appPreferences = AppPreferences.getInstance(service);
        int backgroundPlayType = appPreferences.getBackgroundPlayType();

        return DeviceUtils.isTv(service)
                ? backgroundPlayType == 3 || bg
                : backgroundPlayType != 1 || isAudioEnabled();
    }

    public boolean isSeekable() {
        return true;
    }

    /**
     * Applies a pending seek: catchup media is reopened at the seek time,
     * otherwise the seek time is passed on to the player.
     */
    public void switchSession(SeekPosition currentPosition,
                              long newTime,
                              PlaybackController previousSession) {
        // Converts the requested position into the timeline of the program current now, which may
        // differ from the one captured when the seek began.
        long seekTime = currentPosition.getTimeFor(getCurrentMedia());

        PlayCommand media = currentPosition.media;
        // The seekable flag was fixed by isSeekEnabled at request time; in that case the stream is
        // reopened with catchup options placed at the seek time.
        if (currentPosition.isSeekableFlag()) {
            CatchupOptions catchupOptions = media.getChannelOptions().getCatchupOptions();

            seekTime += catchupOptions.getPositionTime();
            ChannelOptions catchupChannelOptions = CurrentProgramHolder.withCatchupOptions(
                    seekTime, currentPosition.offset, catchupOptions.getProgram(),
                    media.getChannelOptions(), catchupOptions);
            // The playback URL depends on whether a Chromecast session is connected, so the
            // reopened stream matches the current output.
            boolean connected = ChromecastService.getInstance(context).isConnected();
            PlayCommand playCommand = new PlayCommand(Uri.parse(
                    catchupChannelOptions.getPlaybackUrl(connected)),
                    catchupChannelOptions, media.getRecordingStartTime());

            // Unlike the other branch, this one calls cancelSeek only once the reopened stream plays.
            service.startPlayback(playCommand, false, new PlayerUpdateRunnable(this));

        } else {
            if (isOpening()) {
                // While opening, the start position is set on the media instead of seeking.
                if (media.getChannelOptions().getCatchupOptions() != null) {
                    ChannelOptions catchupChannelOptions =
                            media.getChannelOptions().withCatchupOptions(null);
                    boolean connected = ChromecastService.getInstance(context).isConnected();
                    Uri playbackUrl = Uri.parse(catchupChannelOptions.getPlaybackUrl(connected));

                    PlayCommand command = new PlayCommand(playbackUrl, catchupChannelOptions,
                            media.getRecordingStartTime());
                    command.setStartPosition(seekTime);
                    stateController.setMedia(command);
                } else {
                    PlayCommand command = media;
                    command.setStartPosition(seekTime);
                    stateController.setMedia(command);
                }
            } else {
                // Once the media is open, pending service work is cancelled before the engine
                // seeks in place.
                service.cancelPending();
                seekInternal(seekTime);
            }
            // Both non-reopening paths end the pending seek at once, emitting SeekEnd.
            cancelSeek();
        }
    }

    public void onActivityAttached(PlayerHost activity) {}

    public void onActivityResume() {}

    public void onActivityStart() {}

    public void onActivityStop() {}

    public void onRenderEnabled(boolean renderEnabled, boolean restart) {}

    public void onOutputEnabled(boolean enabled, boolean renderEnabled) {}

    /**
     * Cancels scheduled messages, including a delayed seek, then releases the preferences store
     * and stops any connection restore in progress.
     */
    public void release() {
        scheduler.cancelAll();
        preferences.release();
        stateController.release();
    }

    public void onActivityPause() {}

    public void onActivityDestroy() {}

    public void onActivityUserLeave() {}

    /**
     * Pending service work is cancelled before the engine's own stop runs.
     */
    public void stopPlayback() {
        service.cancelPending();
        stop();
    }

    /**
     * In the opening state (1) playback starts again with the service's start params; state 2 is
     * left alone, and any other state calls play().
     */
    public final void restartPlayback() {
        int playerState = getPlayerState();
        if (playerState == 1) {
            playWithParams(service.getStartParams());
        } else if (playerState != 2) {
            play();
        }
    }

    /**
     * Re-emits current player events.
     */
    void replayEvents() {
        // Replays go through the state controller; a Chromecast start is sent first when
        // connected, and nothing more is sent while opening.
        EventDispatcher dispatcher = stateController;
        boolean isChromeCastPlaying = ChromecastService.getInstance(context).isConnected();
        if (isChromeCastPlaying)
            dispatcher.onPlayerEvent(PlayerEvent.ChromecastSessionStart);

        int playerState = getPlayerState();
        if (playerState == 1)
            return;

        dispatcher.onPlayerEvent(PlayerEvent.Opening);
        dispatcher.onPlayerEvent(PlayerEvent.MediaChanged);
        dispatcher.onPlayerEvent(PlayerEvent.AudioOutputAttached);
        dispatcher.onPlayerEvent(PlayerEvent.SubtitleOutputAttached);
        dispatcher.onPlayerEvent(PlayerEvent.VideoOutputSelected);
        dispatcher.onPlayerEvent(PlayerEvent.SeekableChanged);
        dispatcher.onPlayerEvent(PlayerEvent.LengthChanged);

        PlayerEvent eventToEmit;
        // The mapped state picks the closing event: 3 sends Playing then VisualPlaying, 2 sends
        // Paused, 1 sends Buffering, and any other value sends nothing more.
        switch (com.google.firebase.crashlytics.h.j.l0.j(playerState)) {
            case 3:
                dispatcher.onPlayerEvent(PlayerEvent.Playing);
                eventToEmit = PlayerEvent.VisualPlaying;
                break;
            case 2:
                eventToEmit = PlayerEvent.Paused;
                break;
            case 1:
                eventToEmit = PlayerEvent.Buffering;
                break;
            default:
                return;
        }

        dispatcher.onPlayerEvent(eventToEmit);
    }

    protected void runOnService(Runnable task) {
        service.post(task);
    }

    /**
     * Steps back from getPlaybackPosition, which is the pending target while a seek is pending, so
     * repeated presses accumulate; for example, a pending target of 60000 and a step of 10000 give
     * 50000.
     */
    public final void seekBackward() {
        PlaybackInfo position = getPlaybackPosition();
        long toTime = position.getPosition() - seekStepper.getCurrent();
        seekTo(toTime, System.currentTimeMillis());
    }

    /**
     * Mirror of seekBackward, adding the current step to the pending or engine position.
     */
    public final void seekForward() {
        PlaybackInfo position = getPlaybackPosition();
        long toTime = position.getPosition() + seekStepper.getCurrent();
        seekTo(toTime, System.currentTimeMillis());
    }

    /**
     * Returns new pending seek position.
     */
    public SeekPosition seekTo(long toTime, long startTime) {
        // -1 is rejected before any state changes, so an existing pending seek survives.
        if (toTime == -1)
            return null;
        // Cancels the delayed apply of the previous request; its SeekPosition is taken atomically,
        // so only one caller ends it.
        scheduler.cancelMessages(18);
        SeekPosition pendingPosition = pendingSeek.getAndSet(null);
        if (pendingPosition == null) {
            // A fresh chain restarts the step sequence, while a replaced seek is ended with
            // SeekEnd and onSeekFinished instead.
            seekStepper.reset();
        } else {
            stateController.onPlayerEvent(PlayerEvent.SeekEnd);
            service.onSeekFinished();
        }

        PlayCommand media = App.getInstance().getCurrentChannel();
        // With no current channel, null is returned after any earlier pending seek has already
        // been ended.
        if (media == null)
            return null;

        // SeekStart follows any SeekEnd emitted above.
        stateController.onPlayerEvent(PlayerEvent.SeekStart);

        long position;
        long length;
        // A chained seek inherits the chain's start and length; otherwise the engine's current
        // position and duration are used.
        if (pendingPosition != null) {
            position = pendingPosition.getStart();
            length = pendingPosition.getDuration();
        } else {
            PlaybackInfo seekPosition = createPosition();

            position = seekPosition.getPosition();
            length = seekPosition.getDuration();
        }
        CatchupOptions options = media.getChannelOptions().getCatchupOptions();
        // Arguments map to startTime, position, duration and offset: base position, target, length
        // and the request's wall-clock time.
        SeekPosition seekPosition = new SeekPosition(position, toTime, length, startTime,
                media, getCurrentMedia(), isSeekEnabled(options));
        pendingSeek.set(seekPosition);

        seekStepper.next(toTime);

        // 18 is the id of the delayed seek message.
        scheduler.postDelayed(
                18, new SwitchSessionConsumer(this, seekPosition, toTime), 500);

        // Returned before the delayed apply runs; unless another seekTo or cancelSeek comes within
        // 500 ms, the posted SwitchSessionConsumer runs with this position and target.
        return seekPosition;
    }

    protected abstract void seekInternal(long timeMs);

    protected abstract ObservableValue getAudioTracks(int group, int index);

    protected abstract ObservableValue getSubtitleTracks(int group, int index);

    public abstract void setOutputView(PlayerSettings.AspectRatio aspectRatio);

    public abstract void setVideoFormat(PlaybackController.VideoFormat format);

    /**
     * Always cancels the delayed message and resets the stepper; SeekEnd and onSeekFinished follow
     * only when a seek was pending, so SeekEnd is never sent without one.
     */
    public void cancelSeek() {
        scheduler.cancelMessages(18);
        seekStepper.reset();
        if (pendingSeek.getAndSet(null) == null)
            // Nothing to cancel.
            return;

        stateController.onPlayerEvent(PlayerEvent.SeekEnd);
        service.onSeekFinished();
    }

    public abstract void setSpeed(float speed);

    public abstract boolean setVolume(float volume);

    /**
     * Without catchup options there is no seeking; a live engine position allows it; otherwise it
     * is allowed unless the catchup position is at now.
     */
    public Boolean isSeekEnabled(CatchupOptions options) {
        if (options == null)
            return Boolean.FALSE;
        if (isLive())
            return Boolean.TRUE;

        return !options.isPositionAtNow();
    }

    protected abstract void stop();

    public void start(PlayerStartParams playerStartParams) {
        playWithParams(playerStartParams);
    }

    public abstract void pause();

    protected abstract void play();

    /**
     * Stops any current player's job and then runs new one.
     *
     * @param task task to run.
     */
    public void stopThen(@NonNull Runnable task) {
        // Cancelling the seek first ends it with SeekEnd before cancelAll clears the remaining
        // scheduled messages; only then does the task run in the player.
        cancelSeek();
        scheduler.cancelAll();
        runInPlayer(task);
    }

    protected abstract void playWithParams(PlayerStartParams playerStartParams);

    public abstract void resume();

    protected final void runWithCallback(Consumer task) {
        service.runOnActivity(task);
    }

    /**
     * Runs a task in the player.
     *
     * @param task task to run.
     */
    protected abstract void runInPlayer(@NonNull Runnable task);

    public abstract void next();

    private AudioManager audioManager;

    /**
     * Looked up on first use and cached for later calls.
     */
    protected final AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    public abstract void previous();

    public abstract ObservableValue getVideoTracks();

    public abstract PlayerSettings.CodecMode getPlayerOutput();

    public final PlayerSessionController getStateController() { return stateController; }

    public ServiceHost getSeekController() { return scheduler; }

    protected abstract PlaybackInfo createPosition();

    /**
     * While a seek is pending, callers see its target rather than the engine's position.
     */
    public PlaybackInfo getPlaybackPosition() {
        SeekPosition seekPosition = pendingSeek.get();
        if (seekPosition != null)
            return seekPosition;

        return createPosition();
    }

    public abstract ObservableValue getVideoOutput();

    @NonNull
    public abstract int getPlayerState();

    /**
     * State 1 is the opening state here and in restartPlayback and replayEvents.
     */
    public boolean isOpening() {
        return getPlayerState() == 1;
    }

    public boolean isLive() {
        return createPosition().isPlaying();
    }

    public boolean isPlaying() {
        return getPlayerState() == 3;
    }

    public boolean isPaused() {
        return getPlayerState() == 4;
    }

    // Hooks of the player's life with the service and the video screen; engines override the ones
    // they need.

    /** Called once when the service installs this player. */
    public void attach() {}

    public void attachHost(PlayerHost host) {}

    public void detachHost() {}

    public void disconnect() {}

    public void setupPlayer() {}

    public void restart() {}

    public void restoreDialogCallbacks() {}

    public void stopMedia(boolean fullScreenMode, boolean mediaSwitching) {}

    public void releaseSession(boolean fullScreenMode, boolean mediaSwitching) {}

    public void setAspectRatio(PlayerSettings.AspectRatio aspectRatio) {}

    public void setScale(float scale) {}

    public void updateCurrentPosition() {}

    protected PlayerSessionController getEventDispatcher() {
        return stateController;
    }

    /** The decoder this player runs with. */
    public PlayerSettings.CodecMode getDecoderMode() {
        return getPlayerOutput();
    }

    protected void startPlayback(PlayerStartParams params) {
        playWithParams(params);
    }

    /**
     * Opening, and any state other than 3 and 4, counts as stopped.
     */
    public boolean isStopped() {
        return !isPlaying() && !isPaused();
    }

    /** Live streams cannot pause; they are stopped and started again. */
    public boolean canPause() {
        return !isLive();
    }

    /** A recording runs while the current command carries its start time. */
    public boolean isRecording() {
        PlayCommand command = App.getInstance().getCurrentChannel();
        return command != null && command.hasRecordingStartTime();
    }

    public abstract boolean isAudioEnabled();
    public abstract boolean hasVideoTrack();
}
