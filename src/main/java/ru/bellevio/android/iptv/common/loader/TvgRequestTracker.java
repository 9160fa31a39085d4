/*
 * Reports the life cycle of TVG update requests to analytics, with one tracker per source string
 * held in a static cache. request logs the first request of a run and arms a ten-minute timeout on
 * the main looper. onImportDone, onImportError, onSuccess and cancel clear the pending request id.
 * If the timeout fires while an id is still pending, a not_started failure is logged with the
 * cause.
 */
package ru.bellevio.android.iptv.common.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.h.j.l0;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import epg.cache.model.ChannelSource;
import ru.bellevio.android.iptv.common.analytics.Analytics;

public class TvgRequestTracker {

    /**
     * Shared by all trackers and guarded by the class lock in get. Entries are never removed.
     */
    private final static Map cache = new HashMap<>();
    @Nullable
    private UUID requestId;

    private static final String TAG = "c0";
    private final Analytics analytics;
    final Handler handler;

    public enum TvgUpdateCause {
        app_initialized_hack,
        update_playlist_success,
        updated_playlist_restore,
        manual,
        tvg_changed
    }

    TvgRequestTracker(Analytics analytics){
        this.analytics = analytics;
        // Runs on the main looper, so the timeout callback reads requestId on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1 && requestId != null) {
                    reportFailure(TvgRequestTracker.this, (TvgUpdateCause) msg.obj);
                }
                return true;
            }
        });
    }

    static void reportFailure(TvgRequestTracker tracker, TvgUpdateCause cause) {
        final var bundle = new Bundle();
        bundle.putString("status", "not_started");
        bundle.putString("cause", cause.name());
        tracker.analytics.logEvent("tvg_failed", bundle);
    }

    /**
     * Returns the same tracker for equal source strings, creating it on first use.
     */
    public static TvgRequestTracker get(String source) {
        synchronized (TvgRequestTracker.class) {
            var inst = (TvgRequestTracker) cache.get(source);
            if (inst == null) {
                inst = new TvgRequestTracker(Analytics.getInstance());
                cache.put(source, inst);
            }

            return inst;
        }
    }

    private void logStatus(@Nullable ChannelSource source, int errorType, long currentTimeMs) {
        final var bundle = new Bundle();
        bundle.putString("status", l0.q(errorType));

        // The time since the source's last update is added only when a source is known.
        if (source != null) {
            long lastUpdateTime = source.getLastUpdateTime();
            long fromLastUpdateMs = currentTimeMs - lastUpdateTime;
            bundle.putLong("fromLastUpdateMs", fromLastUpdateMs);
        }

        analytics.logEvent("tvg_failed", bundle);
    }

    /**
     * Logs the failure regardless of which request is pending and then clears it.
     */
    public void onImportError(@NonNull ChannelSource source, Exception e, long currentTimeMs) {
        logStatus(source, 4, currentTimeMs);
        analytics.logError(TAG, "Importing tvg", e);

        requestId = null;
    }

    public void onImportDone(UUID reportedRequestId, @Nullable ChannelSource source, long currentTimeMs) {
        // Only the request that is still current is logged. A result for an older id, superseded
        // by a later request call, is ignored.
        if (reportedRequestId.equals(requestId)) {
            logStatus(source, 3, currentTimeMs);
            requestId = null;
        }
    }

    /**
     * A request made while another is pending does not log again. It replaces the id and restarts
     * the timeout: 10 * 60 * 1000 = 600000 ms, so the timeout is measured from the most recent
     * request.
     */
    public void request(UUID newRequestId, TvgUpdateCause cause) {
        if (requestId == null) {
            final var bundle = new Bundle();
            bundle.putString("status", "requested");
            bundle.putString("cause", cause.name());
            analytics.logEvent("tvg_request", bundle);
        }

        requestId = newRequestId;
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1, cause), 10 * 60 * 1000);
    }

    public void onSuccess() {
        final var bundle = new Bundle();
        bundle.putString("status", "success");
        analytics.logEvent("tvg_success", bundle);
        requestId = null;
    }

    public void cancel() {
        requestId = null;
    }
}
