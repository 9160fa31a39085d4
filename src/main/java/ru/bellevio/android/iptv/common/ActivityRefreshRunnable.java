/*
 * Wraps a call to the held activity's refreshFragments in a Runnable, so the refresh can be posted
 * or scheduled as a task.
 */
package ru.bellevio.android.iptv.common;

public final class ActivityRefreshRunnable implements Runnable {

    public ActivityRefreshRunnable(BaseChannelsActivity baseChannelsActivity) {
        this.activity = baseChannelsActivity;
    }

    public final void run() {
        this.activity.refreshFragments();
    }

    public final BaseChannelsActivity activity;
}
