package ru.bellevio.android.iptv.common.widget.recycler;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one item per row, item ids from the "_id" column.
 * Subclasses bind the row the cursor is moved to.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Cursor cursor;
    private int idColumn = -1;

    public CursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }

    /**
     * Binds the holder to the row the cursor is on.
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Cursor c = getCursorAt(position);
        if (c != null)
            bindViewHolder(holder, c);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The cursor moved to the position, or null when there is no such row.
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position))
            return null;
        return cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        Cursor c = getCursorAt(position);
        return c == null || idColumn < 0 ? RecyclerView.NO_ID : c.getLong(idColumn);
    }

    /**
     * Replaces the cursor and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor)
            return null;
        Cursor old = cursor;
        cursor = newCursor;
        idColumn = newCursor == null ? -1 : newCursor.getColumnIndex("_id");
        notifyDataSetChanged();
        return old;
    }

    /**
     * Replaces the cursor and closes the old one.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null)
            old.close();
    }
}
