/*
 * A popup menu listener bound to one list row. It captures the row's adapter position and item id
 * when it is created. On a click it passes them, with the chosen menu item, to the fragment's
 * handleMenuAction and returns that method's handled flag.
 */
package ru.bellevio.android.iptv.common;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class ChannelMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final ChannelsFragment FragmentManager;

    private final int position;

    private final long itemId;

    public ChannelMenuListener(
            final ChannelsFragment FragmentManager, final int position, final long itemId) {
        super();
        this.FragmentManager = FragmentManager;
        this.position = position;
        this.itemId = itemId;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return this.FragmentManager.handleMenuAction(menuItem, this.position, this.itemId);
    }
}
