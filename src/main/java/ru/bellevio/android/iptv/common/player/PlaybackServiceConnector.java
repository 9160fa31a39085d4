/*
 * Keeps one process-wide binding to PlaybackService and hands the bound service to callers. bind
 * and observeService start a bind unless one is already connected or in progress.
 * onServiceConnected then publishes the service through serviceLiveData, where observeService
 * either uses it at once or waits for it with a one-shot observer tied to the activity's
 * lifecycle. Losing the binding resets the flags and replaces the LiveData, so the next bind
 * starts fresh. ConnectionStats sends analytics events for bind requests, connections, losses and
 * waiting times.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.analytics.Analytics;

/**
 * Controls connection to {@link PlaybackService}.
 */
public final class PlaybackServiceConnector {

    private static final String LOG_TAG = "v3";

    /**
     * The single instance. All static methods act on it, and it also serves as the lock for the
     * flags and boundContext.
     */
    private static final PlaybackServiceConnector INSTANCE = new PlaybackServiceConnector();
    /**
     * Shared for the life of the process, so its counters add up across every bind and reconnect.
     */
    private static final ConnectionStats stats = new ConnectionStats();

    /**
     * connected and binding together gate bindService: a new bind is attempted only when both are
     * false.
     */
    private volatile boolean connected;
    private volatile boolean binding;
    /**
     * The context that bindService succeeded on, kept so a dead binding can be unbound through the
     * same context.
     */
    private Context boundContext;

    /**
     * Replaced rather than cleared on reset, so observers registered on the old instance never see
     * a later service.
     */
    private MutableLiveData<PlaybackService> serviceLiveData = new MutableLiveData<>();

    private PlaybackServiceConnector() {}

    /**
     * Returns null before the first connection and after any reset, until onServiceConnected
     * stores a new value.
     */
    @Nullable
    public static PlaybackService getService() {
        return INSTANCE.serviceLiveData.getValue();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            stats.onDied();
            synchronized (INSTANCE) {
                if (boundContext != null) {
                    boundContext.unbindService(this);
                    boundContext = null;
                }
            }
            resetState(PlaybackServiceConnector.this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (INSTANCE) {
                connected = true;
                PlaybackService playbackService = ((PlaybackService.PlaybackBinder) service).getService();
                // setValue must run on the main thread, which is where ServiceConnection callbacks
                // are delivered.
                serviceLiveData.setValue(playbackService);
                binding = false;
                stats.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stats.onDisconnected();
            resetState(PlaybackServiceConnector.this);
        }
    };

    /**
     * Uses the application context so the binding is not tied to any one activity.
     */
    public static void bind(Application application) {
        bindService(application.getApplicationContext());
    }

    static void resetState(PlaybackServiceConnector connector) {
        // For the callbacks above the connector is INSTANCE, so this takes the same lock as
        // bindService.
        synchronized (connector) {
            connector.connected = false;
            connector.binding = false;
            connector.serviceLiveData = new MutableLiveData<>();
        }
    }

    /**
     * Does nothing while connected or while a bind is pending. Example: if two activities call
     * observeService before the first connection, only the first call binds.
     */
    private static void bindService(Context context) {
        synchronized (INSTANCE) {
            if (!INSTANCE.connected && !INSTANCE.binding) {
                stats.onRequested();
                try {
                    // If bindService returns false, binding stays false and boundContext stays
                    // unset, so the next call tries again.
                    INSTANCE.binding = context.bindService(new Intent(context, PlaybackService.class),
                            INSTANCE.serviceConnection,
                            Context.BIND_AUTO_CREATE);
                    if (INSTANCE.binding) {
                        INSTANCE.boundContext = context;
                    }
                } catch (Exception e) {
                    Analytics.getInstance().logError(LOG_TAG, "bindService", e);
                    // Bind failures are logged and then rethrown unchecked to the caller.
                    throw new ServiceBindException(e);
                }
            }
        }
    }

    /**
     * If this call is the first to bind, the binding is made on the activity's context and stored
     * as boundContext.
     */
    public static void observeService(
            @NonNull FragmentActivity activity,
            @NonNull Consumer<PlaybackService> consumer) {

        bindService(activity);

        PlaybackService service = getService();
        if (service != null) {
            consumer.accept(service);
        } else {
            // Records when a caller first had to wait; onConnected reports the time since then as
            // userWaitingTime.
            stats.markUserWaiting();
            Observer<PlaybackService> observer = new Observer<PlaybackService>() {
                @Override
                public void onChanged(@Nullable PlaybackService playbackService) {
                    if (playbackService != null) {
                        try {
                            consumer.accept(playbackService);
                        } finally {
                            // Runs in finally so the observer detaches after its first non-null
                            // delivery even if the consumer throws.
                            INSTANCE.serviceLiveData.removeObserver(this);
                        }
                    }
                }
            };

            // The observer is tied to the activity's lifecycle: it only receives values while the
            // activity is started and is removed when the activity is destroyed.
            INSTANCE.serviceLiveData.observe(activity, observer);
        }
    }

    /**
     * Counters and timestamps for connection analytics. After each bind request it sends waiting
     * events at growing intervals until a connection, death or disconnect cancels them.
     */
    private static class ConnectionStats {
        /**
         * Each pair holds a delay in seconds since the previous event and an event name. Example:
         * the sixth event fires 1+1+1+1+1+5 = 10 seconds after the request.
         */
        private final static Pair[] WAITING_STEPS = new Pair[]{
                new Pair(1, "pbs_waiting_1sec"),
                new Pair(1, "pbs_waiting_2sec"),
                new Pair(1, "pbs_waiting_3sec"),
                new Pair(1, "pbs_waiting_4sec"),
                new Pair(1, "pbs_waiting_5sec"),
                new Pair(5, "pbs_waiting_10sec"),
                new Pair(10, "pbs_waiting_20sec"),
                new Pair(50, "pbs_waiting_1min")
        };

        private int disconnectedCount;
        private int diedCount;
        private int connectedCount;
        /**
         * Set by onRequested and zeroed by onConnected; a nonzero value means a request is still
         * waiting for its connection.
         */
        private long connectStartTime;
        /**
         * Index of the next entry in WAITING_STEPS to log.
         */
        private int retryCount;
        private long connectedAt;
        private long userWaitStart;

        private final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                Bundle bundle = buildStatsBundle();
                bundle.putLong("connectionWaitingTime", System.currentTimeMillis() - connectStartTime);
                // Logs the current step, then schedules the next one using that step's delay. It
                // stops after the last entry, so at most eight waiting events are sent per
                // request.
                Analytics.getInstance().logEvent((String) WAITING_STEPS[retryCount].second, bundle);
                retryCount++;

                if (retryCount < WAITING_STEPS.length) {
                    handler.sendEmptyMessageDelayed(0, ((int) WAITING_STEPS[retryCount].first) * 1000);
                }
                return true;
            }
        });

        ConnectionStats() {
        }

        private Bundle buildStatsBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("wasConnected", connectedCount);
            bundle.putInt("wasDisconnected", disconnectedCount);
            bundle.putInt("wasDied", diedCount);
            return bundle;
        }

        public void onConnected() {
            connectedAt = System.currentTimeMillis();
            handler.removeMessages(0);
            // A connection with no pending request (connectStartTime 0) is logged with
            // requested=false and no connectionWaitingTime.
            boolean wasRequested = connectStartTime > 0;
            Bundle bundle = buildStatsBundle();
            bundle.putBoolean("requested", wasRequested);
            if (wasRequested)
                bundle.putLong("connectionWaitingTime", connectedAt - connectStartTime);
            if (userWaitStart > 0)
                bundle.putLong("userWaitingTime", connectedAt - userWaitStart);

            Analytics.getInstance().logEvent("pbs_connected", bundle);

            connectedCount++;
            connectStartTime = 0;
        }

        public void onDied() {
            // Cancels pending waiting events; uptime is measured from the last connection.
            handler.removeMessages(0);
            Bundle bundle = buildStatsBundle();
            bundle.putLong("uptime", System.currentTimeMillis() - connectedAt);
            Analytics.getInstance().logEvent("pbs_died", bundle);
            diedCount++;
        }

        public void onDisconnected() {
            handler.removeMessages(0);
            Bundle bundle = buildStatsBundle();
            bundle.putLong("uptime", System.currentTimeMillis() - connectedAt);
            Analytics.getInstance().logEvent("pbs_disconnected", bundle);
            disconnectedCount++;
        }

        public void onRequested() {
            connectStartTime = System.currentTimeMillis();
            // Each request restarts the sequence from the first entry and cancels any events still
            // scheduled from an earlier request.
            retryCount = 0;
            handler.removeMessages(0);
            Analytics.getInstance().logEvent("pbs_requested", buildStatsBundle());
            handler.sendEmptyMessageDelayed(0, ((int) WAITING_STEPS[retryCount].first) * 1000);
        }

        public void markUserWaiting() {
            // Keeps only the first start time; later calls leave it unchanged.
            if (userWaitStart == 0)
                userWaitStart = System.currentTimeMillis();
        }
    }
}
