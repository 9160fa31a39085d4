/*
 * Service and screen requests are posted to a handler on the background looper. There, open
 * releases any previous player, builds a new MediaPlayer with its listeners and the channel's
 * User-Agent and Referer headers, and prepares it asynchronously. onPrepared then applies the
 * saved start position and paused flag. Player callbacks update the volatile state and send
 * PlayerEvents to the state controller, while screen work goes through runWithCallback consumers.
 * Track lists, position and the video check read the player directly on the caller's thread.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

/**
 * Plays a stream with Android's MediaPlayer (the hardware decoders). The player lives on the
 * service's background thread; events go through the state controller to the service.
 * When the stream cannot be opened and the channel's codec is AUTO, playback moves on to libVLC.
 */
public class MediaPlayerEngine extends PlaybackController {
    private static final String TAG = "MediaPlayerEngine";

    /** Marks the Android MediaPlayer among the engines. */
    public static final int DEFAULT_VALUE = 1;

    /**
     * Values returned by getPlayerState; OPENING doubles as the idle value set by stop,
     * runInPlayer, errors and end of stream.
     */
    private static final int STATE_OPENING = 1;
    private static final int STATE_BUFFERING = 2;
    // The player states the other engines report (libVLC, cast): playing 4, paused 3.
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 3;

    /** Called when the player reports the first video frame. */
    public interface VisualStartConsumer {
        void notifyVisualPlaying();
    }

    /** Told about an audio track chosen in the player. */
    public interface ErrorInfoListener {
        void onAudioTrackSelected(PlaybackController controller);
    }

    /**
     * Posted to the service when an AUTO-codec stream fails; when null, failures become Error
     * events.
     */
    private final Runnable fallback;
    /**
     * open, pause, resume, seek and release run here, so these player calls happen in order on the
     * background looper.
     */
    private final Handler handler = new Handler(PlaybackService.getBackgroundLooper());
    private final VideoSizeListener layout;

    /**
     * Prepare, error and completion callbacks compare their player with this field to drop events
     * from a replaced player.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * Id of the surface registered with the host, or -1 when none.
     */
    private int surfaceId = -1;
    /**
     * Written on the background thread; volatile so getPlayerState sees the latest value from
     * other threads.
     */
    private volatile int state = STATE_OPENING;
    /**
     * True from onPrepared until the next release; start, pause, seek and track queries are
     * skipped while false, since MediaPlayer needs a prepared state.
     */
    private volatile boolean prepared;
    /**
     * Held from open until onPrepared applies its position, paused flag and callback.
     */
    private PlayerStartParams pendingParams;
    private String subtitleText;

    private final VisualStartConsumer visualStart = new VisualStartConsumer() {
        @Override
        public void notifyVisualPlaying() {
            getStateController().onPlayerEvent(PlayerEvent.VisualPlaying);
        }
    };

    public MediaPlayerEngine(PlaybackService service, Runnable fallback) {
        super(service);
        this.fallback = fallback;
        this.layout = new VideoSizeListener(this);
    }

    // Host and surface

    @Override
    public void attachHost(PlayerHost host) {
        layout.setHost(host);
        // The host must be a VideoActivity; the id is kept so unbindSubscription can remove this
        // surface.
        surfaceId = ((VideoActivity) host).getSurfaceManager().createSurface(null, new SurfaceConsumer(this));
    }

    @Override
    public void detachHost() {
        runWithCallback(new PrepareConsumer(this));
        runWithCallback(new StatusConsumer(this));
        layout.setHost(null);
    }

    /** The surface was created (again): the picture goes there. */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        layout.attachSurface(surfaceView);
        // The field changes at once, but the display is set on the background thread, and only if
        // no other surface or unbind has replaced it meanwhile.
        handler.post(() -> {
            if (mediaPlayer != null && this.surfaceView == surfaceView)
                mediaPlayer.setDisplay(surfaceView.getHolder());
        });
    }

    public void unbindVideoActivity(PlayerHost host) {
        // Cleared at once so a later open does not attach the old surface; the player is detached
        // on the background thread.
        surfaceView = null;
        handler.post(() -> {
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);
        });
    }

    public void unbindSubscription(PlayerHost host) {
        if (surfaceId != -1) {
            ((VideoActivity) host).getSurfaceManager().removeSurfaceById(surfaceId, null);
            surfaceId = -1;
        }
    }

    // Subtitles

    public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
        // A null TimedText clears the stored text and runs ConfigConsumer; otherwise the text is
        // stored before TrackConsumer runs.
        subtitleText = timedText == null ? null : timedText.getText();
        runWithCallback(subtitleText == null ? new ConfigConsumer(this) : new TrackConsumer(this));
    }

    public void showSubtitles(PlayerHost host) {
        ((VideoActivity) host).getSubtitlesText().setVisibility(View.VISIBLE);
        ((VideoActivity) host).getSubtitlesText().setText(subtitleText);
    }

    public void clearSubtitleText(PlayerHost host) {
        ((VideoActivity) host).getSubtitlesText().setText("");
    }

    /**
     * Unlike clearSubtitleText, this also hides the view.
     */
    public void clearSubtitles(PlayerHost host) {
        ((VideoActivity) host).getSubtitlesText().setText("");
        ((VideoActivity) host).getSubtitlesText().setVisibility(View.GONE);
    }

    // Playback

    @Override
    protected void playWithParams(PlayerStartParams params) {
        handler.post(() -> open(params));
    }

    /** Opens the current command; the host, when there is one, has its surface by now. */
    public void openWithParams(PlayerStartParams params, PlayerHost host) {
        handler.post(() -> open(params));
    }

    private void open(PlayerStartParams params) {
        // Releasing first keeps one player at a time, and the old player's late callbacks fail the
        // identity check.
        releasePlayer();
        PlayCommand command = service.getCurrentCommand();
        // With no current command the old player is still released, but nothing is opened and no
        // event is sent.
        if (command == null)
            return;

        // Flags are reset before the Opening and MediaChanged events, so state read during them
        // shows an opening player.
        pendingParams = params;
        prepared = false;
        state = STATE_OPENING;
        getStateController().onPlayerEvent(PlayerEvent.Opening);
        getStateController().onPlayerEvent(PlayerEvent.MediaChanged);

        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(this::onPrepared);
        player.setOnErrorListener(this::onError);
        player.setOnCompletionListener(new CompletionListener(this));
        player.setOnVideoSizeChangedListener(layout);
        player.setOnBufferingUpdateListener(BufferingUpdateListener.instance);
        player.setOnTimedTextListener(new TimedTextListener(this));
        player.setOnInfoListener(this::onInfo);
        try {
            Map<String, String> headers = new HashMap<>();
            String userAgent = command.getChannelOptions().getUserAgent();
            if (userAgent != null)
                headers.put("User-Agent", userAgent);
            String referer = command.getChannelOptions().getHttpRefererAgent();
            if (referer != null)
                headers.put("Referer", referer);
            player.setDataSource(context, command.getUri(), headers);
            SurfaceView surface = surfaceView;
            if (surface != null)
                player.setDisplay(surface.getHolder());
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open " + command.getUri(), e);
            // A failure to set the source or prepare takes the same path as a playback error, so
            // the AUTO fallback applies too; the player is still current, so the check in onError
            // passes.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared(MediaPlayer player) {
        if (player != mediaPlayer)
            return;
        prepared = true;
        PlayerStartParams params = pendingParams;
        pendingParams = null;
        // Seeks only to a positive position in media of known length; MediaPlayer reports -1 for
        // live streams, so they are not seeked. Example: position 90000 with duration 3600000
        // seeks to 1:30.
        if (params != null && params.position > 0 && player.getDuration() > 0)
            player.seekTo((int) params.position);
        getStateController().onPlayerEvent(PlayerEvent.SeekableChanged);
        getStateController().onPlayerEvent(PlayerEvent.LengthChanged);
        // A null paused flag, or no params at all, counts as play.
        if (params != null && Boolean.TRUE.equals(params.paused)) {
            state = STATE_PAUSED;
            getStateController().onPlayerEvent(PlayerEvent.Paused);
        } else {
            player.start();
            state = STATE_PLAYING;
            getStateController().onPlayerEvent(PlayerEvent.Playing);
            runWithCallback(VideoActivityStarter.instance);
        }
        // The callback runs on both paths, after state and events are set.
        if (params != null && params.callback != null)
            params.callback.run();
    }

    private boolean onInfo(MediaPlayer player, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                runWithCallback(new ReadyConsumer(visualStart));
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                state = STATE_BUFFERING;
                getStateController().onPlayerEvent(PlayerEvent.Buffering);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                state = STATE_PLAYING;
                getStateController().onPlayerEvent(PlayerEvent.Playing);
                break;
        }
        return true;
    }

    /**
     * With the AUTO codec the stream gets a second chance with libVLC; otherwise the error goes to
     * the recovery rules and the screen.
     */
    private boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not call the completion
        // listener; errors from stale players are swallowed the same way.
        if (player != mediaPlayer)
            return true;
        Log.w(TAG, "error " + what + "/" + extra);
        // The failed player is released before either branch runs.
        releasePlayer();
        PlayCommand command = service.getCurrentCommand();
        boolean casting = false;
        // getCodec is called with casting false; only an AUTO channel falls back, and then no
        // Error event is sent and state is left unchanged.
        if (command != null && fallback != null
                && command.getChannelOptions().getVideoOptions().getCodec(casting) == PlayerSettings.CodecMode.AUTO) {
            service.post(fallback);
            return true;
        }
        state = STATE_OPENING;
        getStateController().onPlayerEvent(PlayerEvent.Error);
        return true;
    }

    public void onPlaybackCompleted(MediaPlayer player) {
        if (player != mediaPlayer)
            return;
        state = STATE_OPENING;
        getStateController().onPlayerEvent(PlayerEvent.EndReached);
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        // Cleared before release so callbacks of this player fail the identity check.
        mediaPlayer = null;
        prepared = false;
        if (player != null) {
            try {
                // reset can throw IllegalStateException; it is caught so release still runs.
                player.reset();
            } catch (IllegalStateException e) {
                // Released elsewhere.
            }
            player.release();
        }
    }

    @Override
    protected void stop() {
        handler.post(() -> {
            // Stopped is sent only when a player existed, so repeated stops report it once.
            boolean hadPlayer = mediaPlayer != null;
            releasePlayer();
            state = STATE_OPENING;
            if (hadPlayer)
                getStateController().onPlayerEvent(PlayerEvent.Stopped);
        });
        // Queued at once, not after the posted release, so it may run before the player is gone.
        runWithCallback(new ReleaseConsumer(this));
    }

    @Override
    protected void runInPlayer(@NonNull Runnable task) {
        handler.post(() -> {
            boolean hadPlayer = mediaPlayer != null;
            releasePlayer();
            state = STATE_OPENING;
            if (hadPlayer)
                getStateController().onPlayerEvent(PlayerEvent.Stopped);
            // The task runs on the background thread after the player is torn down, as in stop.
            task.run();
        });
    }

    @Override
    public void pause() {
        handler.post(() -> {
            MediaPlayer player = mediaPlayer;
            // Does nothing before prepare or when not playing, so no duplicate Paused event is
            // sent.
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
                state = STATE_PAUSED;
                getStateController().onPlayerEvent(PlayerEvent.Paused);
            }
        });
    }

    @Override
    protected void play() {
        resume();
    }

    @Override
    public void resume() {
        handler.post(() -> {
            MediaPlayer player = mediaPlayer;
            // With no player, resume reopens the current command with the service's start params;
            // an unprepared player is left alone, and onPrepared starts it unless the params say
            // paused.
            if (player == null) {
                open(service.getStartParams());
            } else if (prepared && !player.isPlaying()) {
                player.start();
                state = STATE_PLAYING;
                getStateController().onPlayerEvent(PlayerEvent.Playing);
            }
        });
    }

    @Override
    protected void seekInternal(long timeMs) {
        handler.post(() -> {
            MediaPlayer player = mediaPlayer;
            // Seeks before prepare are dropped.
            if (player != null && prepared)
                player.seekTo((int) timeMs);
        });
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    @Override
    public void setSpeed(float speed) {
    }

    /** The system volume is used: the gesture changes it itself. */
    @Override
    public boolean setVolume(float volume) {
        return false;
    }

    @Override
    public void setOutputView(PlayerSettings.AspectRatio aspectRatio) {
        layout.setAspectRatio(aspectRatio);
    }

    @Override
    public void setAspectRatio(PlayerSettings.AspectRatio aspectRatio) {
        layout.setAspectRatio(aspectRatio);
    }

    @Override
    public void setScale(float scale) {
        layout.setScale(scale);
    }

    @Override
    public void setVideoFormat(VideoFormat format) {
    }

    // Tracks

    private TrackList tracks(int type, int select) {
        MediaPlayer player = mediaPlayer;
        List<String> names = new ArrayList<>();
        int selected = -1;
        // Returns an empty list when there is no prepared player.
        if (player == null || !prepared)
            return new TrackList();
        MediaPlayer.TrackInfo[] info = player.getTrackInfo();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < info.length; i++) {
            // indexes maps each list position back to the player's own track index.
            if (info[i].getTrackType() == type) {
                indexes.add(i);
                String language = info[i].getLanguage();
                // A track with no language or und is named by its position among matching tracks.
                // Example: video, audio en, audio und gives names en and #2 with indexes 1 and 2.
                names.add(language == null || "und".equals(language) ? "#" + (names.size() + 1) : language);
            }
        }
        // A select in range picks that track; -1 or out of range only reads the selection, on API
        // 21 and later, and indexOf gives -1 when none of this type is selected.
        if (select >= 0 && select < indexes.size()) {
            player.selectTrack(indexes.get(select));
            selected = select;
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            int current = player.getSelectedTrack(type);
            selected = indexes.indexOf(current);
        }
        return new TrackList(names, selected);
    }

    @Override
    protected ObservableValue getAudioTracks(int group, int index) {
        return preferences.completedFuture(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, index));
    }

    @Override
    protected ObservableValue getSubtitleTracks(int group, int index) {
        return preferences.completedFuture(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, index));
    }

    @Override
    public ObservableValue getVideoTracks() {
        return preferences.completedFuture(tracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, -1));
    }

    @Override
    public ObservableValue getVideoOutput() {
        return preferences.completedFuture(new TrackList());
    }

    @Override
    public PlayerSettings.CodecMode getPlayerOutput() {
        return PlayerSettings.CodecMode.HARDWARE;
    }

    // State

    @Override
    protected PlaybackInfo createPosition() {
        MediaPlayer player = mediaPlayer;
        // Snapshotted once; -1 means no prepared player or a player released while reading.
        long position = -1;
        long duration = -1;
        if (player != null && prepared) {
            try {
                position = player.getCurrentPosition();
                duration = player.getDuration();
            } catch (IllegalStateException e) {
                // Released meanwhile.
            }
        }
        final long currentPosition = position;
        final long currentDuration = duration;
        return new PlaybackInfo() {
            @Override
            public long getPosition() {
                return currentPosition;
            }

            @Override
            public long getDuration() {
                return currentDuration;
            }

            @Override
            public boolean isPlaying() {
                return currentDuration <= 0;
            }
        };
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    @Override
    public boolean isAudioEnabled() {
        return true;
    }

    @Override
    public boolean hasVideoTrack() {
        MediaPlayer player = mediaPlayer;
        // An audio-only stream reports height 0 and so counts as having no video.
        return player != null && prepared && player.getVideoHeight() > 0;
    }

    @Override
    public void release() {
        super.release();
        // The player itself is released on the background thread after work already posted there.
        handler.post(this::releasePlayer);
    }
}
