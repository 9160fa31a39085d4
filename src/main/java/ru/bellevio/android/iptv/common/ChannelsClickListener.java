/*
 * Wraps an AbstractChannelsActivity as a View.OnClickListener, passing the clicked view to it
 * unchanged.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

/**
 * Forwards every click to the activity's onRetryClick.
 */
public final class ChannelsClickListener implements View.OnClickListener {
    public final AbstractChannelsActivity activity;

    public ChannelsClickListener(AbstractChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onRetryClick(v);
    }
}
