package ru.bellevio.android.iptv.common.player;

import android.view.View;

/**
 * Forwards every click to the fragment's onExitClick, passing the clicked view.
 */
public final class MediaControllerClickListener implements View.OnClickListener {

    public final MediaControllerFragment m_mediaControllerFragment;

    public MediaControllerClickListener(MediaControllerFragment fragment) {
        m_mediaControllerFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        m_mediaControllerFragment.onExitClick(view);
    }
}
