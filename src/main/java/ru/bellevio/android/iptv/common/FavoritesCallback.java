package ru.bellevio.android.iptv.common;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.loader.Playlist;

/**
 * Receives the favorites playlist from ChannelDbHelper (on its worker) and opens it in the
 * activity, as picking a playlist from the drawer does.
 */
public final class FavoritesCallback implements Consumer<Playlist> {
    private final NavigationChannelsActivity activity;

    public FavoritesCallback(NavigationChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Playlist playlist) {
        activity.runOnUiThread(() -> {
            activity.selectPlaylist(playlist, -1);
            activity.onPlaylistChanged(playlist);
        });
    }
}
