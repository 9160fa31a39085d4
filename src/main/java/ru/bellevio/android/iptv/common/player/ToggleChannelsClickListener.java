/*
 * The clicked view is not read, so the same listener can serve any view that should show or hide
 * the activity's controls.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

/**
 * Any click toggles the activity's media controller.
 */
public final class ToggleChannelsClickListener implements View.OnClickListener {

    public final VideoActivity m_activity;

    public ToggleChannelsClickListener(VideoActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onClick(View view) {
        m_activity.mediaController.toggle();
    }
}
