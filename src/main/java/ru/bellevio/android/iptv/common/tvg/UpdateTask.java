/*
 * Posted to the UI thread by ScheduleFragment's refresh, it advances the fragment's now and
 * rebinds every day list.
 */
package ru.bellevio.android.iptv.common.tvg;

class UpdateTask implements Runnable {
    final ScheduleFragment fragment;

    UpdateTask(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.now = System.currentTimeMillis();
        ScheduleFragment.SchedulePagerAdapter.refreshAdapters(fragment.pagerAdapter);
    }
}
