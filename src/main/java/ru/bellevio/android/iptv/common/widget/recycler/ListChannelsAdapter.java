/*
 * Shows channels as list rows with the current programme and a "more" button. bindListViewHolder
 * binds the channel and its EPG data through ProgramViewHolder.bindWithEpg, whose last step calls
 * back into updateExtras. That callback uses canCatchup to decide whether the "more" button is
 * shown. A separate clickListener, set through setClickListener, decides the button's selected
 * state and receives its clicks. Other clicks go to the inherited item listener.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;
import epg.cache.ProgramCursors;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.util.TintUtils;

/**
 * Recycler view adapter for channel list.
 */
public class ListChannelsAdapter extends ChannelsAdapter {

    /**
     * This field is separate from the inherited item listener and may be null. While it is null,
     * the "more" button stays hidden and unselected.
     */
    private ChannelsRecyclerAdapter.ItemListener clickListener;

    public ListChannelsAdapter(Context context, boolean numbering, Page page, boolean isTv) {
        super(context, numbering, false, page, isTv ? 3 : 1);
    }

    @NonNull
    @Override
    public ChannelViewHolder createViewHolder(@NonNull ViewGroup parent) {

        View view = getLayoutInflater().inflate(R.layout.item_channel_list, parent, false);
        return new ListViewHolder(view, getPlaceholder(), getItemListener());
    }

    public void bindListViewHolder(ListViewHolder holder, Cursor cursor) {
        String name = getChannelName(cursor);
        CurrentProgram currentProgram = getEpgProgram(createChannelInfo(cursor));
        holder.bindWithEpg(name, applyNumbering(name, cursor), getChannelTitle(cursor),
                currentProgram, getChannelFavorites(), needsParentalCheck(cursor),
                cursor);

        ImageView btn = holder.moreButton;
        // The selected state is the listener's answer to onItemLongClick for this row, and it is
        // false when no listener is set.
        btn.setSelected(clickListener != null && clickListener.onItemLongClick(cursor, holder.moreButton));
    }

    /**
     * The button is allowed only when a listener and a playlist both exist. After that, a row with
     * a non-empty current programme passes at once. A row without one passes only if
     * ProgramCursors.hasEpg accepts the playlist with the row's catchup settings, which are null
     * when catchup_type is NULL.
     */
    static boolean canCatchup(ListChannelsAdapter adapter, CurrentProgram currentProgram, Cursor cursor) {
        Playlist playlist = App.getInstance().getPlaylist();
        if (adapter.clickListener == null || playlist == null) {
            return false;
        }

        if (currentProgram == null || currentProgram.isEmpty()) {
            int catchupTypeColumn = cursor.getColumnIndexOrThrow("catchup_type");
            CatchupSettings catchupSettings = cursor.isNull(catchupTypeColumn)
                    ? null
                    : new CatchupSettings(
                    CatchupType.fromCode(cursor.getInt(catchupTypeColumn)),
                    cursor.getString(cursor.getColumnIndexOrThrow("catchup_template")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("catchup_days")));
            if (!ProgramCursors.hasEpg(playlist, catchupSettings)) {
                return false;
            }
        }
        return true;
    }

    public void setClickListener(ChannelsRecyclerAdapter.ItemListener itemListener) {
        this.clickListener = itemListener;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindListViewHolder((ListViewHolder) holder, cursor);
    }

    @Override
    public int getItemViewType(int pos) {
        // Returns 3 for every position, so all rows share one holder type.
        return 3;
    }

    /**
     * Not static, because its click and extras logic reads the enclosing adapter's clickListener.
     */
    public class ListViewHolder extends ProgramViewHolder implements View.OnClickListener {
        private final ImageView moreButton;

        ListViewHolder(View itemView, Drawable lockIcon, ChannelsRecyclerAdapter.ItemListener itemListener) {
            super(itemView, lockIcon, itemListener);
            moreButton = itemView.findViewById(R.id.more_button);
            TintUtils.tintImageView(moreButton);
            moreButton.setOnClickListener(this);
            TintUtils.setSelectableBackground(itemView);
            TintUtils.setSelectableBackground(moreButton);
        }

        @Override
        protected void updateExtras(@Nullable CurrentProgram currentProgram, Cursor cursor) {
            // Runs as the last step of every EPG bind, so visibility follows the row currently
            // bound.
            moreButton.setVisibility(canCatchup(ListChannelsAdapter.this, currentProgram, cursor) ? View.VISIBLE : View.GONE);
        }

        public boolean performMoreClick() {
            // Clicks only when the button is shown. performClick returns true when a click
            // listener handled the click.
            return moreButton.isShown() && moreButton.performClick();
        }

        public void setSelectedState(boolean selected) {
            // On Android, selecting a ViewGroup also selects its children. The button's own state
            // is saved first and restored afterwards, so the row's highlight doesn't overwrite it.
            boolean buttonSelected = moreButton.isSelected();
            itemView.setSelected(selected);
            moreButton.setSelected(buttonSelected);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                // A button click goes to clickListener. Row clicks, and button clicks when no
                // clickListener is set, go to the parent's item listener.
                if (v == moreButton && ListChannelsAdapter.this.clickListener != null) {
                    ListChannelsAdapter.this.clickListener.onItemClick(position, v);
                } else {
                    super.onClick(v);
                }
            }
        }
    }
}
