/*
 * Reports whether playback started within five seconds of the tracker being created. The
 * constructor schedules a timeout. If markStarted runs first, it records success; otherwise
 * onTimeout records failure. Either way the outcome is written to AppPreferences. stop cancels the
 * timeout and logs the current status as an analytics event.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class PlaybackStatusTracker {
    private final Handler handler = new Handler();

    private enum PlaybackStatus {
        Waiting,
        Started,
        Failed
    }

    private final Context context;
    private PlaybackStatus status = PlaybackStatus.Waiting;

    public PlaybackStatusTracker(Context context) {
        this.context = context;
        handler.postDelayed(timeoutRunnable, 5000);
    }

    public void stop() {
        handler.removeCallbacks(timeoutRunnable);

        Bundle bundle = new Bundle();
        bundle.putString("status", status.toString());
        Analytics.getInstance().logEvent("playback_status", bundle);
    }

    public void onTimeout() {
        // Only a tracker that is still waiting can fail; once markStarted has run, the timeout
        // changes nothing.
        if (status == PlaybackStatus.Waiting) {
            status = PlaybackStatus.Failed;

            AppPreferences preferences = AppPreferences.getInstance(context);
            preferences.setPlaybackFailedTime(true);
        }
    }

    public void markStarted() {
        // Also runs after a timeout, switching Failed to Started and clearing the stored failure
        // flag.
        if (status != PlaybackStatus.Started) {
            status = PlaybackStatus.Started;

            AppPreferences preferences = AppPreferences.getInstance(context);
            preferences.setPlaybackFailedTime(false);
        }
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
}
