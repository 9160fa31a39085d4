/*
 * RecyclerView that switches between itself, an empty view and a loading view based on its
 * adapter's item count. An observer on the current adapter re-evaluates this on full changes,
 * inserts and removals, as do setAdapter, the view setters and visibility changes. showLoading
 * tags the loading view so the empty view stays hidden while the list is empty, until clearLoading
 * resets the tag and the next update runs. The class also records the long-pressed item for
 * context menus, sends sideways focus to the edge child, and sizes prefetch and the recycled-view
 * pool from the span count.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImprovedRecyclerView extends RecyclerView {
    /**
     * Range changes and moves are not overridden, so they leave the empty state unchanged.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyState();
                }
            };

    private View loadingView;
    private View emptyView;
    /**
     * Set by showContextMenuForChild and returned by getContextMenuInfo.
     */
    private ContextMenu.ContextMenuInfo contextMenuInfo;

    public ImprovedRecyclerView(Context context) {
        super(context);
    }

    public ImprovedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImprovedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing without an adapter. With zero items and the loading tag TRUE, the current views
     * are kept. With zero items after clearLoading, loading is hidden, the empty view is shown and
     * the list is hidden. With any items, both extra views are hidden and the list is shown.
     */
    private void updateEmptyState() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            boolean isEmpty = adapter.getItemCount() == 0;
            View loading = loadingView;

            // Avoid premature showing of empty state
            if (isEmpty && loading != null && Boolean.TRUE.equals(loading.getTag())) {
                return;
            }

            if (loading != null) {
                loading.setVisibility(GONE);
            }

            View empty = emptyView;
            if (empty != null) {
                empty.setVisibility(isEmpty ? VISIBLE : GONE);
            }
            super.setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // Returns false only for a start delay of exactly four times the default fade delay. Every
        // other delay goes to super.
        if (startDelay == getScrollBarDefaultDelayBeforeFade() * 4) {
            return false;
        }
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * The view is added to the parent only if the parent is already a ViewGroup, so call this
     * after the list is in its layout. The view starts hidden and updateEmptyState then decides
     * its visibility.
     */
    public void setEmptyView(View view){
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(view);
        }
        emptyView = view;
        view.setVisibility(GONE);
        updateEmptyState();
    }

    /**
     * Works like setEmptyView, for the loading view.
     */
    public void setLoadingView(View view){
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(view);
        }
        loadingView = view;
        view.setVisibility(GONE);
        updateEmptyState();
    }

    /**
     * Does nothing without a loading view. The TRUE tag makes updateEmptyState return early while
     * the adapter is empty.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setTag(true);
            loadingView.setVisibility(VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            super.setVisibility(GONE);
        }
    }

    /**
     * Only resets the tag. Visibilities change on the next updateEmptyState, triggered by an
     * adapter change, a visibility change or setAdapter.
     */
    public void clearLoading() {
        if (loadingView != null) {
            loadingView.setTag(false);
         }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only pointer-class sources, such as a mouse, take this path.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // Pointer scroll events are handled by super and always reported as consumed.
                super.onGenericMotionEvent(event);
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Expects a LinearLayoutManager or subclass. pageSize is 5 for a plain linear layout and
        // the span count times 5 for a grid, so 4 spans give 20.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

        int pageSize = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() * 5
                : 5;

        layoutManager.setInitialPrefetchItemCount(pageSize);
        // Caps the pool for view type 0 at the same count.
        getRecycledViewPool().setMaxRecycledViews(0, pageSize);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        int count = getChildCount();
        if (count != 0) {
            if (previouslyFocusedRect == null && (direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT)) {
                View target = getChildAt(0);
                if (direction == View.FOCUS_RIGHT) {
                    for(int i = 0; i != count; ++i) {
                        View view = getChildAt(i);
                        if (view.getLeft() < target.getLeft()) {
                            target = view;
                        }
                    }
                } else {
                    for(int i = 0; i != count; ++i) {
                        View view = getChildAt(i);
                        if (view.getRight() > target.getRight()) {
                            target = view;
                        }
                    }
                }
                return target.requestFocus(direction, previouslyFocusedRect)
                    || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
            }
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateEmptyState();
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        // Below API 21 (Lollipop), every such scroll is immediate.
        return super.requestChildRectangleOnScreen(child, rect, immediate || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        Adapter curAdapter = getAdapter();
        if (curAdapter != null) {
            curAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyState();
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        View objView = findContainingItemView(originalView);

        int longPressPosition = getChildAdapterPosition(objView);
        if (longPressPosition >= 0) {
            long longPressId = getAdapter().getItemId(longPressPosition);
            contextMenuInfo = new PositionContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }

    /**
     * Context menu info carrying the adapter position and item id of the long-pressed row.
     */
    public static class PositionContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;
        public final long id;

        public PositionContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }
}
