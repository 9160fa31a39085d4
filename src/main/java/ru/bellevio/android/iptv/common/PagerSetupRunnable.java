/*
 * Holds an activity and a pager, and when run calls the activity's updatePage with that pager.
 * This lets the update run later from wherever the runnable is executed.
 */
package ru.bellevio.android.iptv.common;

import androidx.viewpager.widget.ViewPager;

public final class PagerSetupRunnable implements Runnable {
    private final AbstractChannelsActivity activity;

    private final ViewPager pager;

    public PagerSetupRunnable(final AbstractChannelsActivity activity, final ViewPager pager) {
        super();
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public final void run() {
        this.activity.updatePage(this.pager);
    }
}
