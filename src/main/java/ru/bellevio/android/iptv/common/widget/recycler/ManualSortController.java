/*
 * Lets the user reorder channels by dragging rows. positions maps each display slot to the cursor
 * row shown there. onMove edits that list and only tells the adapter to move views, so the cursor
 * keeps its old order. When the drag ends, clearView reads each slot's row and batches a database
 * write for every row whose sort id differs from its new slot. attachToRecyclerView installs the
 * ItemTouchHelper, the drag-starting interceptor and a Done snackbar; detach must follow it to
 * undo them.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

public class ManualSortController
{
    private static final String TAG = "r";

    private final Context context;
    final ChannelsRecyclerAdapter adapter;
    private Snackbar snackbar;
    /**
     * Raw list of Integer: the index is the display slot and the value is the cursor row. Dragging
     * slot 0 to slot 2 turns [0, 1, 2] into [1, 2, 0].
     */
    private List positions;
    ManualSortListener listener;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView;
    private final boolean sortable;

    /**
     * intercept never consumes a click. accepts starts a drag whenever there are at least two
     * items. It uses touchHelper, which is only set while attached; the interceptor is added and
     * removed at the same points.
     */
    private ChannelsRecyclerAdapter.ClickInterceptor dragListener = new ChannelsRecyclerAdapter.ClickInterceptor()
    {
        @Override
        public boolean intercept(Object item, View view)
        {
            return false;
        }

        @Override
        public boolean accepts(Object item)
        {
            if (adapter.getItemCount() > 1)
            {
                touchHelper.startDrag((ChannelViewHolder)item);
                return true;
            }

            return false;
        }
    };

    public ManualSortController(Context context, ChannelsRecyclerAdapter adapter, boolean sortable)
    {
        this.adapter = adapter;
        this.context = context;
        this.sortable = sortable;

        initPositions();
    }

    /**
     * Returns the cursor row shown at a display slot; an index past the item count throws.
     */
    Integer getPosition(int index)
    {
        return (Integer)positions.get(index);
    }

    class ItemTouchCallback extends ItemTouchHelper.Callback
    {
        // outer controller, used by ClearedViewRunnable
        final ManualSortController controller = ManualSortController.this;

        /**
         * Set by onMove and cleared at the end of clearView, so a pick-up without any move writes
         * nothing.
         */
        private boolean moved;

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);

            ((ChannelViewHolder)viewHolder).itemView.setSelected(false);

            if (moved)
            {
                // Works on a snapshot of positions, so the loop reads one fixed order.
                List positions = new ArrayList(ManualSortController.this.positions);
                ChannelDbHelper cdb = new ChannelDbHelper(context);
                ChannelDbHelper.BatchBuilder builder = cdb.new BatchBuilder();
                builder.setNotifyChanges(sortable);
                final Cursor cursor = adapter.getCursor();
                boolean positionsValid = true;
                for (int i = 0; i < positions.size(); ++i)
                {
                    // A slot whose row cannot be reached abandons the whole batch, so a partial
                    // order is never written.
                    if (!cursor.moveToPosition((Integer) positions.get(i)))
                    {
                        // The logged number is the slot index i, not the row the cursor failed to
                        // reach.
                        Log.e(TAG, "Can't move to position " + i + " for some reason");
                        positionsValid = false;
                        break;
                    }

                    // Only changed rows are written. If rows 0, 1 and 2 hold sort ids 0, 1 and 2,
                    // the order [1, 2, 0] writes row 1 as 0, row 2 as 1 and row 0 as 2.
                    if (adapter.getSortId(cursor) != i)
                        builder.add(adapter.getChannelName(cursor), adapter.getCategory(cursor), i);
                }

                // the batch is only applied when every position could be read
                if (positionsValid)
                {
                    // The finish callback is only set when a listener exists at this moment, so
                    // onDragFinished is skipped otherwise.
                    if (listener != null)
                    {
                        builder.setCallback(new ClearedViewRunnable(this, viewHolder));
                    }

                    builder.execute();
                }
                // Reset even when the batch was abandoned, so the same drag is not written by a
                // later clearView.
                moved = false;
            }
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            // Long-press dragging follows the same rule as dragListener: at least two items.
            return ManualSortController.this.adapter.getItemCount() > 1;
        }

        @Override
        public boolean isItemViewSwipeEnabled()
        {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // The drag directions come from the adapter's getDefaultLimit; the swipe flags are 0,
            // so there is no swiping.
            return makeMovementFlags(adapter.getDefaultLimit(), 0);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // Highlights the held row for any non-idle action; clearView removes the highlight.
            if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE)
                ((ChannelViewHolder)viewHolder).itemView.setSelected(true);
            
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target)
        {
            synchronized (this)
            {
                moved = true;
                
                if (listener != null) {
                    // Called on every single move step, not once per drag.
                    listener.onDragStarted(viewHolder);
                }

                // These adapter positions are used directly as indexes into positions, so the list
                // must be as long as the item count.
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                final Integer id = (Integer) positions.remove(fromPosition);

                positions.add(toPosition, id);

                // move item in `fromPosition` to `toPosition` in adapter.
                adapter.notifyItemMoved(fromPosition, toPosition);

                // clear selection for all but current
                for (int i = 0; i < adapter.getItemCount(); ++i)
                {
                    RecyclerView.ViewHolder h =
                            ManualSortController.this.recyclerView.findViewHolderForItemId(adapter.getItemId(i));
                    if (h != null && h != viewHolder)
                        h.itemView.setSelected(false);
                }
                return true;
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
        }
    }

    void attachToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // Each attach creates a new callback, so no moved state carries over from an earlier
        // session.
        touchHelper = new ItemTouchHelper(new ItemTouchCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.addInterceptor(dragListener);

        // The snackbar is shown once, and only when there is something to reorder. It is
        // indefinite, so it stays until detach dismisses it.
        if (adapter.getItemCount() > 1 && snackbar == null)
        {
            snackbar = Snackbar.make(this.recyclerView, R.string.manual_sort_message, Snackbar.LENGTH_INDEFINITE)
                               .setAction(R.string.button_done, new ManualSortDoneListener(this));
            snackbar.show();
        }
    }

    /**
     * Builds the identity mapping 0 to count - 1. It matches the adapter only while the item count
     * stays what it was at this call.
     */
    void initPositions()
    {
        int count = adapter.getItemCount();
        positions = new ArrayList(count);
        for (int i = 0; i < count; ++i)
            positions.add(Integer.valueOf(i));

    }

    /**
     * Undoes attachToRecyclerView and must follow it. touchHelper is null before attaching and
     * again after detaching.
     */
    void detach()
    {
        touchHelper.attachToRecyclerView(null);
        touchHelper = null;
        adapter.removeInterceptor(dragListener);
        recyclerView = null;

        if (snackbar != null)
        {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void setListener(ManualSortListener listener) {
        this.listener = listener;
    }

    /**
     * onDragStarted fires on each move step. onDragFinished fires only through the batch callback
     * after a drag that changed the order.
     */
    public interface ManualSortListener {
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
        void onDragFinished(RecyclerView.ViewHolder viewHolder);
    }
}
