/*
 * Runs a wrapped action only while the given video activity is not finishing and its lifecycle is
 * at least CREATED; otherwise the action is dropped without notice.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.lifecycle.Lifecycle;

public final class ActivityRunnable implements Runnable {
    public final VideoActivity activity;
    public final Runnable action;

    public ActivityRunnable(VideoActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        VideoActivity activity = this.activity;
        Runnable action = this.action;
        if (!activity.isFinishing() &&
                activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            action.run();
        }
    }
}
