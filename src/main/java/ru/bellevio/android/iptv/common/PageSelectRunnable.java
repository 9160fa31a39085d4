/*
 * Runnable that asks the activity to update its current page from the pager when it runs, so that
 * update can be posted to run later.
 */
package ru.bellevio.android.iptv.common;

import androidx.viewpager.widget.ViewPager;

public final class PageSelectRunnable implements Runnable {

    public final AbstractChannelsActivity activity;
    public final ViewPager pager;

    public PageSelectRunnable(final AbstractChannelsActivity activity, final ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void run() {
        activity.updateCurrentPage(pager);
    }
}
