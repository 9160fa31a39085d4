/*
 * Runs one schedule refresh by calling refreshPlayback on the fragment. TickRunnable posts it to
 * the UI thread because the refresh rebinds list views.
 */
package ru.bellevio.android.iptv.common.player.tvg;

public final class RefreshRunnable implements Runnable {
    public final PlayerScheduleFragment fragment;

    public RefreshRunnable(PlayerScheduleFragment playerScheduleFragment) {
        this.fragment = playerScheduleFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.fragment.refreshPlayback();
    }
}
