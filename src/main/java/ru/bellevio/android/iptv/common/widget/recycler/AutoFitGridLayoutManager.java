/*
 * Grid layout manager that recomputes its column count from the list's usable width on every
 * layout pass.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid with as many columns of the given width (px) as fit the list's width.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: width 1000, padding 20 and 20, column width 300 gives 960 / 300 = 3 columns.
        // Math.max keeps one column when the list is narrower than a column. A zero width before
        // measuring keeps the previous count.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && columnWidth > 0)
            setSpanCount(Math.max(1, width / columnWidth));
        super.onLayoutChildren(recycler, state);
    }
}
