/*
 * Playlist dialog titled with the add-URL menu string. The Playlist passed to onSubmit is opened
 * in the current activity through PlaylistLauncher.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.util.PlaylistLauncher;

public class AddUrlPlaylistFragment extends PlaylistDialogFragment {
    @Override
    protected void onSubmit(Playlist result) {
        PlaylistLauncher.openPlaylist(getActivity(), result);
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.menu_add_url);
    }
}
