package ru.bellevio.android.iptv.common;

import androidx.appcompat.app.ActionBar;

/**
 * Screen with the list of saved playlists.
 */
public abstract class PlaylistsActivity extends BaseSinglePaneActivity {

    /**
     * With no playlist saved there is no channel screen to go up to.
     */
    public void setHasPlaylists(boolean hasPlaylists) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(hasPlaylists);
    }
}
