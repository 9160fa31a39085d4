/*
 * Supplies the shared playlists fragment for the playlists screen.
 */
package ru.bellevio.android.iptv.pro;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.PlaylistsFragment;

public class PlaylistsActivity extends ru.bellevio.android.iptv.common.PlaylistsActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new PlaylistsFragment();
    }

}
