/*
 * Sits between the player and the EventDispatcher, turning errors into timed reconnect attempts
 * and hiding intermediate events while a restore runs. Events pass through the recovery rules
 * while restoring or when the preference enables it; a matching Decision swallows the event and
 * schedules a retry on a background Handler. Retries call playCurrent. A 100-second deadline or an
 * exhausted budget ends in a posted Error and a stop, while Playing, VisualStarted or
 * VisualPlaying end it as a success. Event handling and scheduling share the object's lock.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.player.NoOpRunnable;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.HandlerFactory;

public class RestoreConnectionController implements PlayerEventListener, RecoveryContext {

    private static final String tag = RestoreConnectionController.class.getSimpleName();

    /**
     * Events suppressed while restoring; events outside this set still pass.
     */
    private static final Set<PlayerEvent> blockedEvents = new HashSet<>(Arrays.asList(
        PlayerEvent.Opening,
        PlayerEvent.Paused,
        PlayerEvent.Stopped,
        PlayerEvent.MediaChanged,
        PlayerEvent.SeekableChanged,
        PlayerEvent.LengthChanged,
        PlayerEvent.VisualStarted));

    private final PlaybackService playbackService;
    private final EventDispatcher eventDispatcher;
    private final RecoveryRule recoveryRules;
    private final AtomicBoolean restoring = new AtomicBoolean();
    private final AppPreferences settings;
    private final Analytics analytics;
    private final Handler handler;
    /**
     * Retries left in the current episode; Integer.MAX_VALUE after reset means not yet capped, so
     * Math.min makes the first Decision's maxRetries the budget.
     */
    private int remainingTries;
    /**
     * Cap from the latest Decision; with remainingTries it yields the attempt number in reconnect.
     */
    private int maxTries;
    /**
     * Set by VisualPlaying and cleared on MediaChanged or reset; rules read it through
     * isVisualPlaying.
     */
    private boolean visualPlaying;

    public RestoreConnectionController(
            @NonNull PlaybackService playbackService,
            @NonNull EventDispatcher eventDispatcher,
            @NonNull AppPreferences settings,
            @NonNull Analytics analytics,
            @NonNull HandlerFactory handlerFactory,
            @NonNull RecoveryRule recoveryRules) {
        this.playbackService = playbackService;
        this.eventDispatcher = eventDispatcher;
        this.recoveryRules = recoveryRules;
        this.settings = settings;
        this.analytics = analytics;

        // Retry messages go to RetryCallback through a handler on
        // PlaybackService.getBackgroundLooper().
        handler = handlerFactory.createHandler(
                PlaybackService.getBackgroundLooper(),
                new RetryCallback()
        );
    }

    /**
     * TRY_RECORDING serves as the overall restore deadline and TRY_RENDER as a single reconnect
     * attempt.
     */
    private static final int TRY_RECORDING = 4;
    private static final int TRY_RENDER = 5;

    /**
     * Ends any restore episode: clears the counters and the visual flag, leaves restore mode,
     * cancels pending messages and clears the analytics source.
     */
    private void reset() {
        maxTries = 0;
        remainingTries = Integer.MAX_VALUE;
        visualPlaying = false;
        setRestoring(false);
        handler.removeMessages(TRY_RECORDING);
        handler.removeMessages(TRY_RENDER);
        analytics.setUserProperty("restore_connection_src", null);
    }

    private boolean isRestoring() {
        return restoring.get();
    }

    /**
     * Resets, then reports Error straight to the dispatcher, bypassing the rules and the block
     * list, and stops the player.
     */
    private void onRestoreFailed() {
        reset();
        eventDispatcher.postEvent(PlayerEvent.Error);
        playbackService.requirePlayer().stopThen(NoOpRunnable.INSTANCE);

        Bundle params = new Bundle();
        params.putString("state", "failed");
        analytics.logEvent("restore_connection", params);
    }

    /**
     * Sets the restore mode flag and reports it to analytics.
     */
    private void setRestoring(boolean restoring) {
        this.restoring.set(restoring);
        analytics.setUserProperty("restore_connection_mode", String.valueOf(this.restoring));
    }

    /**
     * Example with maxRetries 5: the first call finds remainingTries equal to maxTries, arms the
     * 100 000 ms deadline and a reconnect in 100 ms, and leaves 4. Calls two to five reconnect
     * after 2000 ms and leave 0, so the next Decision fails the restore.
     */
    private void scheduleRetry() {
        synchronized (this) {
            // With no current command there is nothing to replay, so restore mode is not entered
            // and no try is used up.
            if (playbackService.getCurrentCommand() == null) {
                return;
            }

            setRestoring(true);

            if (remainingTries-- == maxTries) {
                handler.removeMessages(TRY_RECORDING);
                handler.sendEmptyMessageDelayed(
                        TRY_RECORDING,
                        100_000L
                );
                handler.sendEmptyMessageDelayed(TRY_RENDER, 100);
            } else {
                // Later tries.
                handler.sendEmptyMessageDelayed(TRY_RENDER, 2000L);
            }

            // Listeners get Buffering during the wait, sent straight from the dispatcher.
            eventDispatcher.postEvent(PlayerEvent.Buffering);
        }
    }

    public void cancelRestore() {
        reset();
    }

    /**
     * Enters restore mode, stops playback and restarts with the given command without going
     * through the rules.
     */
    @Deprecated
    public void restoreMedia(PlayCommand command) {
        setRestoring(true);
        playbackService.requirePlayer().stopPlayback();
        playbackService.startPlayback(
                command,
                false,
                null);
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        synchronized (this) {
            switch (event) {
                case MediaChanged:
                    // A new media item starts a fresh episode with an uncapped budget.
                    visualPlaying = false;
                    reset();
                    break;
                case VisualPlaying:
                    visualPlaying = true;
                    break;
            }

            // Rules run on every event while restoring; otherwise they run only if the preference
            // allows restore on internal-player errors.
            if (isRestoring() || settings.isRestoreConnectionOnErrorsInternalPlayer()) {
                RecoveryRule.Decision decision = recoveryRules.evaluate(event, this);
                if (decision != null) {
                    // Schedule a retry unless one is already pending.
                    if (!handler.hasMessages(TRY_RENDER)) {
                        // maxTries is refreshed from each Decision, but remainingTries only
                        // shrinks, so a later rule with a larger cap cannot extend the budget.
                        maxTries = decision.maxRetries;
                        remainingTries = Math.min(remainingTries, maxTries);
                        if (remainingTries > 0) {
                            analytics.setUserProperty("restore_connection_src", decision.reason);

                            scheduleRetry();
                        } else {
                            onRestoreFailed();
                        }
                    }
                    // A matched event is swallowed even when a retry was already pending and
                    // nothing new was scheduled.
                    Log.d(tag, "blocked event = " + event);
                    return;
                }
            }

            if (isRestoring()) {
                // Any of these means playback came back: the episode ends and success is logged.
                if (event == PlayerEvent.Playing ||
                        event == PlayerEvent.VisualStarted ||
                        event == PlayerEvent.VisualPlaying) {
                    reset();

                    Bundle params = new Bundle();
                    params.putString("state", "success");
                    analytics.logEvent("restore_connection", params);
                }

                // VisualStarted is still dropped here even after it ended the restore, while
                // Playing and VisualPlaying pass on.
                if (blockedEvents.contains(event)) {
                    Log.d(tag, "blocked event = " + event);
                    return;
                }
            }

            // Everything not swallowed reaches listeners through the dispatcher, which also
            // updates the media state.
            eventDispatcher.postEvent(event);
        }
    }

    public final boolean isVisualPlaying() {
        return visualPlaying;
    }

    /**
     * Only sets restore mode; no retry is scheduled until a rule matches an event, but rules now
     * run regardless of the preference.
     */
    @Deprecated
    public void beginRestore() {
        setRestoring(true);
    }

    /**
     * Handles both retry messages; other codes return false so the Handler falls back to its own
     * handleMessage.
     */
    private class RetryCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case TRY_RECORDING:
                    // Restoring took too long: give up.
                    if (isRestoring()) {
                        // Fails only if still restoring; otherwise the stale deadline message is
                        // just cleared.
                        onRestoreFailed();
                    } else {
                        handler.removeMessages(TRY_RECORDING);
                    }
                    break;
                case TRY_RENDER:
                    // A reconnect that fires after the restore ended is ignored.
                    if (isRestoring()) {
                        reconnect(RestoreConnectionController.this);
                    }
                    break;
                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * Logs the attempt number and replays the current item; with maxTries 5 and remainingTries 4
     * after the first scheduleRetry, this logs try 1.
     */
    static void reconnect(RestoreConnectionController controller) {
        int currentTry = controller.maxTries - controller.remainingTries;
        Bundle params = new Bundle();
        params.putInt("try", currentTry);
        params.putString("state", "in progress");
        controller.analytics.logEvent("restore_connection", params);
        controller.playbackService.playCurrent();
    }
}
