/*
 * Long-click listener that delegates to ChannelsRecyclerAdapter.dispatchLongClick for its holder.
 * The click is consumed only when a registered ClickInterceptor accepts that holder.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.view.View;

public final class ItemLongClickListener
        implements View.OnLongClickListener {
    public final ChannelsRecyclerAdapter adapter;
    public final ChannelViewHolder holder;

    public ItemLongClickListener(ChannelsRecyclerAdapter adapter, ChannelViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final boolean onLongClick(View view) {
        return this.adapter.dispatchLongClick(this.holder, view);
    }
}
