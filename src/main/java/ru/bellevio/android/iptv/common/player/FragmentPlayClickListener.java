package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class FragmentPlayClickListener implements View.OnClickListener {

    public final MediaControllerFragment fragment;

    public FragmentPlayClickListener(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MediaControllerFragment fragment = this.fragment;
        fragment.getController().togglePause();
        // Updates the fragment right after toggling so the play and pause control shows the new
        // state.
        fragment.updateState();
    }
}
