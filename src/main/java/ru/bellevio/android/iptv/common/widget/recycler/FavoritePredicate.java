package ru.bellevio.android.iptv.common.widget.recycler;

import android.database.Cursor;

import androidx.core.util.Predicate;

/**
 * Despite its name, tests protection (parental control or a locked category), not favorite state.
 */
public final class FavoritePredicate
        implements Predicate {
    public final ChannelsRecyclerAdapter adapter;

    public FavoritePredicate(ChannelsRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean test(Object cursor) {
        return this.adapter.isProtected((Cursor) cursor);
    }
}
