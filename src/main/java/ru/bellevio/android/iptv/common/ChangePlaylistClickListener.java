/*
 * A click listener that ignores which view was clicked and always asks the channels activity to
 * open its main activity.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class ChangePlaylistClickListener implements View.OnClickListener {

    private final AbstractChannelsActivity activity;

    public ChangePlaylistClickListener(final AbstractChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.openMainActivity();
    }
}
