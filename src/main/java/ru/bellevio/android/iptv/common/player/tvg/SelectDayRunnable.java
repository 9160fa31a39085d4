/*
 * Deferred day selection: DaysAdapter.onBindViewHolder posts it to the fragment's view for the row
 * of the remembered day. Running it calls onDayClicked, which focuses the row once and selects
 * that day.
 */
package ru.bellevio.android.iptv.common.player.tvg;

public final class SelectDayRunnable implements Runnable {
    public final PlayerScheduleFragment.DaysAdapter daysAdapter;
    public final PlayerScheduleFragment.DayViewHolder dayViewHolder;

    public SelectDayRunnable(PlayerScheduleFragment.DaysAdapter daysAdapter, PlayerScheduleFragment.DayViewHolder dayViewHolder) {
        this.daysAdapter = daysAdapter;
        this.dayViewHolder = dayViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.daysAdapter.onDayClicked(this.dayViewHolder);
    }
}
