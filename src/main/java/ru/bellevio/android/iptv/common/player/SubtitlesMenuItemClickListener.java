/*
 * Routes a subtitles menu click to the activity, which receives the clicked item.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.MenuItem;

public final class SubtitlesMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final VideoActivity activity;

    public SubtitlesMenuItemClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.activity.onSubtitlesMenuSelected(menuItem);
        // Returning true consumes the click so it is not handled further.
        return true;
    }
}
