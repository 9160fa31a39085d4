/*
 * Wraps the adapter's isProtected check as a Predicate, so a channel row can be tested wherever a
 * Predicate is expected.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.database.Cursor;

import androidx.core.util.Predicate;

/**
 * Tests protection (parental control or a locked category).
 */
public final class ProtectedPredicate
        implements Predicate {
    public final ChannelsRecyclerAdapter adapter;

    public ProtectedPredicate(ChannelsRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The argument must be a Cursor positioned on the row; anything else throws
     * ClassCastException.
     */
    public final boolean test(Object cursor) {
        return this.adapter.isProtected((Cursor) cursor);
    }
}
