/*
 * Periodic tick that startRefresh schedules every 10 seconds on the fragment's background
 * scheduler. That thread must not touch views, so the tick posts a RefreshRunnable to the UI
 * thread, and it skips when the fragment has no activity.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.app.Activity;

public final class TickRunnable implements Runnable {
    public final PlayerScheduleFragment fragment;

    public TickRunnable(PlayerScheduleFragment playerScheduleFragment) {
        this.fragment = playerScheduleFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerScheduleFragment fragment = this.fragment;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new RefreshRunnable(fragment));
        }
    }
}
