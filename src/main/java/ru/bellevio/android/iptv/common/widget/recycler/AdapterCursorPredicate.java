/*
 * Adapts ChannelsRecyclerAdapter.isCursorLocked into a Predicate, so selection code can test
 * whether a cursor row's category is locked through the adapter's current cursor wrapper.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.database.Cursor;

import androidx.core.util.Predicate;

public final class AdapterCursorPredicate
        implements Predicate {
    public final ChannelsRecyclerAdapter adapter;

    public AdapterCursorPredicate(ChannelsRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean test(Object cursor) {
        return ChannelsRecyclerAdapter.isCursorLocked(this.adapter, (Cursor) cursor);
    }
}
