/*
 * Stand-in for the Google Cast SDK: the media client of a cast session, i.e. the stand-in
 * device's player. It keeps what it was asked to load and plays it back in its status: the player
 * state, the position (advancing with the clock while playing) and the idle reason. Callbacks,
 * progress and results are delivered on the main thread, as the SDK does.
 *
 * Obfuscated members the project calls: B/K register/unregister a Callback, c/D add/remove a
 * ProgressListener, E seek, I request the status, A a session request answered once handled,
 * h idle reason, l media status, t playing, w stop, x toggle play/pause.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.e_2;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new ConcurrentHashMap<>();
    final b_2 queue = new b_2();

    private MediaInfo mediaInfo;
    private boolean hasStatus;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long playingSince;

    RemoteMediaClient() {
    }

    /** Registers a status callback. */
    public void B(Callback callback) {
        callbacks.add(callback);
    }

    /** Unregisters a status callback. */
    public void K(Callback callback) {
        callbacks.remove(callback);
    }

    /** Adds a listener told the position every periodMs while something is loaded. */
    public void c(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        scheduleProgress(listener, periodMs);
    }

    /** Removes a progress listener. */
    public void D(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /** Seeks to the position in milliseconds. */
    public synchronized PendingResult E(long positionMs) {
        if (mediaInfo != null) {
            position = positionMs;
            playingSince = SystemClock.elapsedRealtime();
        }
        return statusChanged();
    }

    /** Requests the current status; callbacks get it. */
    public PendingResult I() {
        return statusChanged();
    }

    /** A request on the media session (code and custom data); answered once the status is sent. */
    public PendingResult A(int code, JSONObject customData) {
        return statusChanged();
    }

    /** Toggles between playing and paused. */
    public synchronized PendingResult x() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position = approximatePosition();
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        return statusChanged();
    }

    /** Stops playback; the loaded item is dropped. */
    public synchronized PendingResult w() {
        if (mediaInfo != null) {
            position = approximatePosition();
            mediaInfo = null;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
        }
        return statusChanged();
    }

    /** Whether the device is playing. */
    public synchronized boolean t() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /** The reason the player went idle. */
    public synchronized int h() {
        return idleReason;
    }

    /** The media status, or null before any media was loaded. */
    public synchronized MediaStatus l() {
        return hasStatus ? new MediaStatus(playerState) : null;
    }

    public synchronized int getPlayerState() {
        return playerState;
    }

    /** The item being played, or null. */
    public synchronized MediaInfo getCurrentItem() {
        return mediaInfo;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    PendingResult load(MediaInfo info, e_2 options) {
        synchronized (this) {
            mediaInfo = info;
            hasStatus = true;
            idleReason = MediaStatus.IDLE_REASON_NONE;
            position = options != null ? options.getPlayPosition() : 0;
            playingSince = SystemClock.elapsedRealtime();
            playerState = options == null || options.getAutoplay()
                    ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        }
        handler.post(() -> {
            for (Callback callback : callbacks)
                callback.b();
        });
        queue.changed(handler);
        for (Map.Entry<ProgressListener, Long> e : progressListeners.entrySet())
            scheduleProgress(e.getKey(), e.getValue());
        return statusChanged();
    }

    /** Called by the session when it ends: the device stops playing. */
    public void endSession() {
        synchronized (this) {
            if (mediaInfo == null)
                return;
            position = approximatePosition();
            mediaInfo = null;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
        }
        statusChanged();
    }

    private long approximatePosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING)
            return position + SystemClock.elapsedRealtime() - playingSince;
        return position;
    }

    private PendingResult statusChanged() {
        handler.post(() -> {
            for (Callback callback : callbacks)
                callback.e();
        });
        return new PendingResult(new d_2.Result(new Status(Status.SUCCESS)));
    }

    private void scheduleProgress(ProgressListener listener, long periodMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Long period = progressListeners.get(listener);
                long now;
                synchronized (RemoteMediaClient.this) {
                    if (period == null || mediaInfo == null)
                        return;
                    now = approximatePosition();
                }
                listener.onProgressUpdated(now, mediaInfo != null ? mediaInfo.getStreamDuration() : MediaInfo.UNKNOWN_DURATION);
                handler.postDelayed(this, period);
            }
        }, periodMs);
    }

    /** Callback of status changes: e() status updated, b() metadata updated. */
    public abstract static class Callback {
        public void e() {
        }

        public void b() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    /** The result of a media request. */
    public interface MediaChannelResult extends com.google.android.gms.common.api.Result {
    }
}
