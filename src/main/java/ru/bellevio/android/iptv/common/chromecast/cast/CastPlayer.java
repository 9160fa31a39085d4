/*
 * Playback controller that drives a Cast receiver instead of a local player. attach creates a
 * CastStatusTracker that reports to the state controller and schedules ConnectTask, which
 * registers a CastSessionHandler with ChromecastService. That handler sets remoteMediaClient and
 * wires progressTracker to it while a session lasts. Transport commands become small tasks handed
 * to preferences.execute, and these read remoteMediaClient when they run. release schedules the
 * tracker's release, closes the handler through runOnService and releases preferences.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.chromecast.CastSessionAdapter;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.util.future.ValueFuture;

public class CastPlayer extends PlaybackController {
    /**
     * Returned by createPosition and given to the client while a session lasts. It is reset to -1
     * values before each play and each runInPlayer, and when the handler lets go of the client.
     */
    private final CastProgressTracker progressTracker = new CastProgressTracker();

    private CastStatusTracker statusTracker;
    private CastSessionHandler sessionHandler;

    /**
     * Null whenever no session has supplied a client. The task classes in this package read it
     * directly at run time, and isSessionConnected tests it.
     */
    protected RemoteMediaClient remoteMediaClient;

    public static final int PLAYER_TYPE = 0;

    private final ChromecastService.PlaybackListener serviceCallback;

    @Override
    protected boolean isSeekAllowed(
            @NonNull ru.bellevio.android.iptv.common.player.PlaybackController.SeekPosition seekPosition) {
        // Example: position 5000 with duration 5000 allows the seek, while 3000 of 5000 does not,
        // so only a target equal to the duration passes.
        return seekPosition.getPosition() == seekPosition.getDuration();
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    public CastPlayer(PlaybackService service, ChromecastService.PlaybackListener serviceCallback) {
        super(service);
        this.serviceCallback = serviceCallback;
    }

    @Override
    public void attach() {
        // Until this runs, statusTracker is null and getPlayerState reports 1.
        statusTracker = new CastStatusTracker(service, createOptions());
        preferences.execute(new ConnectTask(this));
    }

    @Override
    public void release() {
        if (statusTracker != null) {
            statusTracker.scheduleRelease();
        }

        if (sessionHandler != null) {
            // Guarded because closeSessionHandler dereferences sessionHandler, which exists only
            // after ConnectTask has run.
            runOnService(new CloseSessionTask(this));
        }

        preferences.release();
    }

    @Override
    protected void seekInternal(long l) {
        preferences.execute(new SeekTask(this, l));
    }

    @Override
    protected ValueFuture getAudioTracks(int arg1, int arg2) {
        return preferences.completedFuture(Boolean.FALSE);
    }

    @Override
    protected ValueFuture getSubtitleTracks(int arg1, int arg2) {
        return preferences.completedFuture(Boolean.FALSE);
    }

    @Override
    public void setOutputView(PlayerSettings.AspectRatio aspectRatio) {

    }

    @Override
    public void setVideoFormat(PlaybackController.VideoFormat format) {

    }


    @Override
    public void setSpeed(float f) {

    }

    @Override
    public boolean setVolume(float f) {
        return false;
    }

    @Override
    protected void stop() {
        preferences.execute(new RemoteStopTask(this));
    }

    @Override
    public void pause() {
        // Do nothing
    }

    @Override
    protected void play() {
        preferences.execute(new RemotePauseTask(this));
    }

    @Override
    public void playWithParams(PlayerStartParams params) {
        // Clearing first means position and duration read -1 until the client reports progress
        // again.
        progressTracker.reset();
        preferences.execute(new PlayTask(this, params));
    }

    @Override
    public void resume() {
        // Do nothing
    }

    @Override
    public void runInPlayer(@NonNull Runnable runnable) {
        // As in playWithParams, progress reads -1 until the next update. The runnable runs once
        // the remote request completes, or at once when there is no client.
        progressTracker.reset();
        preferences.execute(new SeekAndNotifyTask(this, runnable));
    }

    @Override
    public void next() {
        setVolume(-0.01f);
    }

    @Override
    public void previous() {
        setVolume(0.01f);
    }

    @Override
    public ValueFuture getVideoTracks() {
        return preferences.completedFuture(new TrackList());
    }

    @Override
    public ValueFuture getVideoOutput() {
        return preferences.completedFuture(new TrackList());
    }

    @Override
    protected PlaybackInfo createPosition() {
        return progressTracker;
    }

    protected PlayerEventListener createOptions() {
        return getStateController();
    }

    protected void onRemoteStopped() {
        // Do nothing
    }

    protected final boolean isSessionConnected() {
        return remoteMediaClient != null;
    }

    public void loadMedia(PlayerStartParams startParams) {
        ChromecastService castService = ChromecastService.getInstance(context);
        // Starts the cast for the service's current command with these params, handing
        // serviceCallback and the state controller to ChromecastService.
        castService.startCast(context, service.getCurrentCommand(), startParams,
                serviceCallback, getStateController());

        // HardwareDecodeConsumer casts whatever it is given to VideoActivity.
        runWithCallback(HardwareDecodeConsumer.INSTANCE);
    }

    public void attachSessionHandler() {
        sessionHandler = new CastSessionHandler();
        ChromecastService.getInstance(context).addCallback(sessionHandler, true);
    }

    public void closeSessionHandler() {
        // Requires attachSessionHandler to have run first; otherwise sessionHandler is null and
        // this throws NullPointerException.
        sessionHandler.disconnect();
    }

    @NonNull
    @Override
    public int getPlayerState() {
        // PLAYING gives 4, PAUSED gives 3, and BUFFERING or LOADING gives 2. Any other state,
        // including the tracker's initial -1, gives 1, as does having no tracker yet.
        if (statusTracker != null) {
            switch (statusTracker.getMediaState()) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    return 4;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    return 3;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                case MediaStatus.PLAYER_STATE_LOADING:
                    return 2;
            }
        }
        return 1;
    }

    @Override
    public boolean hasVideoTrack() {
        return false;
    }

    @Override
    public boolean isAudioEnabled() {
        return this instanceof VlcPlaybackController;
    }

    @Override
    public ru.bellevio.android.iptv.common.player.playback.PlayerSettings.CodecMode getPlayerOutput() {
        return PlayerSettings.CodecMode.HARDWARE;
    }

    /**
     * Writes the outer remoteMediaClient, so the transport tasks see the client of the latest
     * CastSession that started.
     */
    private class CastSessionHandler extends CastSessionAdapter {

        private final RemoteMediaClient.Callback mediaCallback =
                new RemoteMediaClient.Callback() {
                    @Override
                    public void e() {
                        onRemoteStopped();
                    }
                };

        CastSessionHandler() {
        }

        private void resetMedia() {
            if (remoteMediaClient != null) {
                remoteMediaClient.K(mediaCallback);
                remoteMediaClient.D(progressTracker);

                progressTracker.reset();
            }
        }

        @Override
        protected void onSessionStarted(Session session) {
            // A session that is not a CastSession leaves remoteMediaClient unchanged, while a
            // CastSession without a client sets it to null.
            if (session instanceof CastSession) {
                remoteMediaClient = ((CastSession) session).s();
                if (remoteMediaClient != null) {
                    remoteMediaClient.B(mediaCallback);
                    remoteMediaClient.c(progressTracker, 500L);

                    // Invoked once by hand so that onRemoteStopped runs at connect time too, not
                    // only on the client's later e callbacks.
                    mediaCallback.e();
                }
            }
        }

        @Override
        protected void onSessionEnded() {
            resetMedia();
            // Cleared only after resetMedia, which needs the client to pass mediaCallback and
            // progressTracker to K and D.
            remoteMediaClient = null;
        }

        public void disconnect() {
            ChromecastService.getInstance(context).removeCallback(this);
            resetMedia();
        }
    }
}
