/*
 * Linear layout manager that turns quickly repeated child-rectangle requests into immediate
 * scrolls instead of animated ones.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImprovedLinearLayoutManager extends LinearLayoutManager {
    /**
     * Time in milliseconds of the last request that actually scrolled. It is 0 until the first
     * one.
     */
    private long lastScrollTime = 0;

    public ImprovedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        long currentTime = System.currentTimeMillis();

        // Requests following a successful one within 100 ms scroll immediately instead of animating.
        if (currentTime - lastScrollTime > 0 && currentTime - lastScrollTime < 100) {
            // Example: a scroll succeeds at 1000. A request at 1060 is forced immediate, but one
            // at 1100 is not, and neither is one in the same millisecond, because the difference
            // must be above 0.
            immediate = true;
        }

        boolean result = super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);

        if (result) {
            // Only requests that actually scrolled restart the window.
            lastScrollTime = currentTime;
        }

        return result;
    }
}
