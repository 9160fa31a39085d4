/*
 * Opens a popup menu anchored to the clicked view, lets the fragment fill it for that row, and
 * wires its item clicks back to the fragment.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class MenuOpenListener implements View.OnClickListener {
    public final TvgSourcesFragment.SourcesAdapter adapter;

    public MenuOpenListener(TvgSourcesFragment.SourcesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Context context = view.getContext();

        PopupMenu popup = new PopupMenu(context, view);
        Menu menu = popup.getMenu();

        // The row position comes from the view's tag, so this view must carry an Integer tag
        // before it can be clicked.
        int position = (Integer) view.getTag();

        adapter.fragment.buildContextMenu(menu, position);

        long positionId = adapter.getItemId(position);

        popup.setOnMenuItemClickListener(new MenuItemClickListener(adapter, position, positionId));

        popup.show();
    }
}
