/*
 * Shows channels as a grid. Each cell's icon container is sized to the launcher's large icon size.
 * For each row, bindViewHolder gathers the channel name, numbered title, title value, current
 * programme and lock flag from the inherited helpers and hands them to the grid holder's
 * bindChannel.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.util.TintUtils;

public class GridChannelsAdapter extends ChannelsAdapter {

    private final int iconSize;

    public GridChannelsAdapter(Context context, boolean numbering, Page page) {
        super(context, numbering, true, page, 2);
        // The size comes from ActivityManager once per adapter and is shared by every cell this
        // adapter creates.
        iconSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconSize();
    }

    @NonNull
    @Override
    public ChannelViewHolder createViewHolder(@NonNull ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.item_channel_grid, parent, false);
        TintUtils.setSelectableBackground(view);
        return new GridViewHolder(
                view, iconSize, getPlaceholder(), getItemListener());
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        GridViewHolder gridViewHolder = (GridViewHolder) holder;

        String name = getChannelName(cursor);
        CurrentProgram currentProgram = getEpgProgram(createChannelInfo(cursor));
        // The value from getChannelTitle goes into the image URL parameter. The programme title
        // goes into the fallback URL parameter, and getChannelFavorites() goes in as the icon
        // loader.
        gridViewHolder.bindChannel(name, applyNumbering(name, cursor), getChannelTitle(cursor),
                currentProgram.getTitle(), getChannelFavorites(), needsParentalCheck(cursor));
    }

    /**
     * Differs from its parent only in icon size; binding and click handling are inherited.
     */
    static final class GridViewHolder extends ChannelViewHolder implements View.OnClickListener {

        public GridViewHolder(View itemView, int iconSize, Drawable lock, ChannelsRecyclerAdapter.ItemListener itemListener) {
            super(itemView, lock, itemListener);
            FrameLayout iconHolder = itemView.findViewById(R.id.icon_container);
            // LinearLayout.LayoutParams are used, so the icon container's parent in the grid
            // layout is expected to be a LinearLayout. Its width and height are both set to
            // iconSize, which makes the icon square.
            iconHolder.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        }
    }
}
