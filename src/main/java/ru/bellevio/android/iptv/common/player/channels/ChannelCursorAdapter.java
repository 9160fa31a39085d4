/*
 * Extends the channel list adapter so that a channel can be selected by its number and not by its
 * list row. A map from channel number to cursor row, supplied through setPositionMap, turns each
 * request into a row. Requests that arrive before both the cursor and the map are ready are kept
 * in pendingPosition and applied from swapCursor or setPositionMap. The selected row is
 * highlighted, given focus and scrolled into view through a RecyclerScroller.
 */
package ru.bellevio.android.iptv.common.player.channels;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerScroller;

public class ChannelCursorAdapter extends ListChannelsAdapter {

    /**
     * Adapter row currently shown as selected, or NO_POSITION.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Channel number of the last request that was handled with data present, not a row; it is
     * re-applied when new data arrives without a pending request.
     */
    private int lastPosition = RecyclerView.NO_POSITION;
    /**
     * Channel number requested while there was no data; null when nothing is waiting.
     */
    private Integer pendingPosition;
    private RecyclerScroller listener;
    /**
     * Controls only the first selection: later selections always scroll.
     */
    private boolean autoScroll = true;
    /**
     * Sentinel compared by identity in hasData, so only this instance means "map not loaded yet";
     * any other empty map counts as loaded.
     */
    public static final SparseIntArray EMPTY_POSITIONS = new SparseIntArray(0);
    private SparseIntArray positionMap = EMPTY_POSITIONS;

    /**
     * Data counts as present only with an open, non-empty cursor and a loaded position map.
     */
    private boolean hasData() {
        Cursor cursor = getCursor();
        return cursor != null && !cursor.isClosed()
                && cursor.getCount() > 0 && positionMap != EMPTY_POSITIONS;
    }

    /**
     * A pending request wins over lastPosition; with neither set, nothing changes.
     */
    private void applyPendingPosition() {
        if (hasData()) {
            final Integer posToSelect =
                    (pendingPosition != null ? pendingPosition : (lastPosition != -1) ? lastPosition : null);

            if (posToSelect != null) {
                pendingPosition = null;
                selectPosition(posToSelect);
            }
        }
    }

    public ChannelCursorAdapter(@NonNull Context context,
                                boolean displayEpgCurrent, Page page,
                                boolean showNumbersIfEnabled) {
        super(context, displayEpgCurrent, page, showNumbersIfEnabled);
    }

    @Override
    public void bindListViewHolder(ListChannelsAdapter.ListViewHolder holder, Cursor cursor) {

        super.bindListViewHolder(holder, cursor);

        // The cursor is already moved to the bound row, so its position is the row index.
        final boolean selected = selectedPosition == cursor.getPosition();
        holder.setSelectedState(selected);
        // Pulls focus to the selected row only while the list is visible and does not hold focus
        // itself.
        if (selected && recyclerView.isShown() && !recyclerView.isFocused()) {
            holder.itemView.requestFocus();
        }
    }

    /**
     * Re-scrolls to the current selection and passes force and programGuideFocus on to the
     * scroller; it does nothing before the adapter is attached.
     */
    public void notifySelection(boolean force, boolean programGuideFocus) {
        if (listener != null) {
            listener.scrollToPosition(selectedPosition, force, programGuideFocus, false);
        }
    }

    /**
     * Uses the focused child, or else the view at the selected row; returns false when neither
     * exists, and otherwise returns the result of that holder's performMoreClick.
     */
    public boolean hasFocusedSelection() {
        View view = recyclerView.getFocusedChild();
        if (view == null) {
            int position = this.selectedPosition;
            if (position != RecyclerView.NO_POSITION) {
                view = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(position);
                if (view == null) return false;
            } else {
                return false;
            }
        }
        ListViewHolder holder = (ListViewHolder) recyclerView.getChildViewHolder(view);
        return holder != null && holder.performMoreClick();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindListViewHolder((ListViewHolder) holder, cursor);
    }

    /**
     * Looks up the holder whose stable item id equals the argument; nothing happens if that item
     * is not currently laid out.
     */
    public void focusItem(long endTime) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(endTime);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    /**
     * A new cursor may make a waiting request resolvable, so it is applied straight after the
     * swap.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        applyPendingPosition();
        return oldCursor;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * The argument is a channel number. For example, with map {101→0, 102→1}, selectPosition(102)
     * refreshes the old row, sets selectedPosition to 1, refreshes that row and scrolls to it.
     */
    public void selectPosition(int position) {

        if (hasData()) {
            lastPosition = position;

            position = positionMap.get(position, RecyclerView.NO_POSITION);

            if (position != RecyclerView.NO_POSITION) {
                // Selecting the row that is already selected does no redraw and no scroll.
                if (selectedPosition == position) {
                    return;
                }
                // The bounds check keeps NO_POSITION and stale rows from reaching
                // notifyItemChanged.
                if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                    notifyItemChanged(selectedPosition);
                }
                boolean initialSelection = selectedPosition == RecyclerView.NO_POSITION;
                selectedPosition = position;
                if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                    notifyItemChanged(selectedPosition);
                    // The first selection (from NO_POSITION) scrolls only when autoScroll is on.
                    if (autoScroll || !initialSelection) {
                        if (listener != null) {
                            listener.scrollToPosition(selectedPosition, false, false, false);
                        }
                    }
                }
            } else {
                // A number missing from the map clears the selection after the old row is redrawn.
                if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
            }
        } else {
            // Without data the request is only stored, and a later one overwrites it.
            pendingPosition = position;
        }
    }

    public void setPositionMap(SparseIntArray positionMap) {
        this.positionMap = positionMap;
        applyPendingPosition();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The scroller exists only after attachment, so earlier selections change state but do not
        // scroll.
        listener = new RecyclerScroller(recyclerView);
    }
}
