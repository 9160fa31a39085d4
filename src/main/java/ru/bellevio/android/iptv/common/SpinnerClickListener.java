package ru.bellevio.android.iptv.common;

import android.view.View;

/**
 * The playlist spinner in the navigation header: expands or collapses the playlists.
 */
public final class SpinnerClickListener implements View.OnClickListener {
    private final NavigationChannelsActivity activity;

    public SpinnerClickListener(NavigationChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onSpinnerClick(view);
    }
}
