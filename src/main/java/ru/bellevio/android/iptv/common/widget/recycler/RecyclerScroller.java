/*
 * Scrolls a RecyclerView so that a given position sits roughly in the vertical middle, optionally
 * moving focus to that row. The position-based method retries through a delayed runnable until the
 * view has been laid out. Once laid out, it computes a centring offset from the theme's preferred
 * list item height and hands the actual scroll to a UI-thread runnable. scrollToOffset performs
 * the scroll itself, and it needs a LinearLayoutManager.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.util.UiThreadUtils;

public class RecyclerScroller {

    @NonNull
    private final RecyclerView recyclerView;

    /**
     * The animator present at construction, kept so it can be restored after being turned off for
     * focus scrolls.
     */
    private final RecyclerView.ItemAnimator itemAnimator;

    public RecyclerScroller(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        itemAnimator = recyclerView.getItemAnimator();
    }

    /**
     * A position of -1 is ignored. Before layout, onView cancels the call; otherwise it retries
     * after 50 ms. After layout with a height of 0, nothing happens.
     */
    public void scrollToPosition(
            int position,
            boolean checkPositionFocusable,
            boolean smooth,
            boolean onView) {

        if (position == -1) {
            return;
        }

        if (!ViewCompat.isLaidOut(recyclerView)) {
            if (onView) {
                return;
            }

            recyclerView.postDelayed(
                    new PositionScrollRunnable(
                            this,
                            position,
                            checkPositionFocusable,
                            smooth),
                    50);
        } else if (recyclerView.getHeight() > 0) {
            Context context = recyclerView.getContext();

            TypedValue typedValue = new TypedValue();
            DisplayMetrics metrics = new DisplayMetrics();

            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // The theme's listPreferredItemHeight is converted to pixels with the display metrics;
            // this serves as the assumed row height.
            float px = TypedValue.complexToDimension(typedValue.data, metrics);
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            float listItemHeight = px;
            int listHeight = recyclerView.getHeight();
            // Offset that places the item in the middle of the list
            int positionToSelect = (int) (listHeight - listItemHeight) / 2;

            // The item animator is turned off when focus must follow the scroll, and restored
            // otherwise.
            recyclerView.setItemAnimator(checkPositionFocusable ? null : itemAnimator);
            UiThreadUtils.runOnUiThread(
                    new OffsetScrollRunnable(
                            this,
                            layoutManager,
                            position,
                            positionToSelect,
                            smooth));
        }
    }

    /**
     * scrollToPositionWithOffset puts the item's top at the given pixel offset. Focus is requested
     * only if the layout manager already has a view for that position.
     */
    public void scrollToOffset(
            @NonNull LinearLayoutManager layoutManager,
            int position,
            int positionToSelect,
            boolean checkPositionFocusable) {
        layoutManager.scrollToPositionWithOffset(position, positionToSelect);

        if (checkPositionFocusable) {
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            View target =
                    linearLayoutManager != null ? linearLayoutManager.findViewByPosition(position)
                            : null;
            if (target != null) {
                target.requestFocus();
            }
        }
    }

}
