package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class PreviousChannelClickListener implements View.OnClickListener {

    public final MediaControllerFragment fragment;

    public PreviousChannelClickListener(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The previous button: the channel before the current one; then the controller is shown
        // again with a fresh timeout.
        fragment.getPlayerController().previousChannel();
        fragment.showControllerWithTimeout();
    }
}
