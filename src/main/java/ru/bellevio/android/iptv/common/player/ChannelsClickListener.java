package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class ChannelsClickListener implements View.OnClickListener {

    public final MediaControllerChannelsFragment fragment;

    public ChannelsClickListener(final MediaControllerChannelsFragment mediaControllerChannelsFragment) {
        fragment = mediaControllerChannelsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Forwards every click, with its source view, to the fragment's categories button handler.
        fragment.onCategoriesButtonClick(view);
    }
}
