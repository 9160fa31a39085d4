/*
 * Ties a popup-menu choice to the playlist row it was opened for. The row's adapter position and
 * item id are captured when the menu is built and passed with the item to
 * PlaylistsFragment.handleContextMenuItem, which rejects the choice if that position no longer
 * holds that id.
 */
package ru.bellevio.android.iptv.common;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class PlaylistMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final PlaylistsFragment listener;
    public final int position;
    public final long itemId;

    public PlaylistMenuItemClickListener(PlaylistsFragment listener, int position, long itemId) {
        this.listener = listener;
        this.position = position;
        this.itemId = itemId;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return listener.handleContextMenuItem(item, position, itemId);
    }
}
