/*
 * Popup menu listener that routes a chosen item to the fragment's onContextMenuItem together with
 * the adapter position and item id captured when the menu was opened, returning the fragment's
 * result as the handled flag.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final TvgSourcesFragment.SourcesAdapter owner;
    public final int position;
    public final long itemId;

    public MenuItemClickListener(TvgSourcesFragment.SourcesAdapter adapter, int position, long itemId) {
        this.owner = adapter;
        this.position = position;
        this.itemId = itemId;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        TvgSourcesFragment.SourcesAdapter adapter = owner;
        return adapter.fragment.onContextMenuItem(menuItem, position, itemId);
    }
}
