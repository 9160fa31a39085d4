/*
 * Click handler for one day row: it hands the row's view and that day's program adapter to
 * DaysAdapter.selectDay, which shows the day's programs and marks the row selected.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.view.View;

class DayClickListener implements View.OnClickListener {
    final PlayerScheduleFragment.DaysAdapter daysAdapter;
    final PlayerScheduleFragment.ProgramAdapter programAdapter;

    DayClickListener(PlayerScheduleFragment.DaysAdapter daysAdapter, PlayerScheduleFragment.ProgramAdapter programAdapter) {
        this.daysAdapter = daysAdapter;
        this.programAdapter = programAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.daysAdapter.selectDay(this.programAdapter, view);
    }
}
