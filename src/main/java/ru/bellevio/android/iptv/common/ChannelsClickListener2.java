package ru.bellevio.android.iptv.common;

import android.view.View;

public final class ChannelsClickListener2 implements View.OnClickListener {

    private final AbstractChannelsActivity activity;

    public ChannelsClickListener2(final AbstractChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Any click opens the main activity, whichever view was clicked.
        this.activity.openMainActivity();
    }
}
