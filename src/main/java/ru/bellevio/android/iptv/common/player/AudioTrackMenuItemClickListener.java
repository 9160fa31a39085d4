/*
 * Passes a clicked menu item straight to VideoActivity.onAudioMenuSelected, holding the activity
 * for as long as the listener lives.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.MenuItem;

public final class AudioTrackMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final VideoActivity activity;

    public AudioTrackMenuItemClickListener(final VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        activity.onAudioMenuSelected(menuItem);
        // Returning true marks the menu click as consumed.
        return true;
    }
}
