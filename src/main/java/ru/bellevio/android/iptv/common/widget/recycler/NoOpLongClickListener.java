/*
 * Shared stateless long-click listener, reachable only through INSTANCE. It leaves each long click
 * to the view's default handling.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    public static final NoOpLongClickListener INSTANCE = new NoOpLongClickListener();

    private NoOpLongClickListener() {
    }

    public final boolean onLongClick(View view) {
        // Never consumes the long click.
        return false;
    }
}
