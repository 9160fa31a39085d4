/*
 * Wraps ChannelsRecyclerAdapter.isFavorite as a Predicate, so updateFavorites can compute a
 * selection state from each row's favorite column. Null cursors test false.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.database.Cursor;

import androidx.core.util.Predicate;

public final class FavoritePredicate implements Predicate {
    public final ChannelsRecyclerAdapter adapter;

    public FavoritePredicate(ChannelsRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean test(Object object) {
        return adapter.isFavorite((Cursor) object);
    }
}
