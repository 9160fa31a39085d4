/*
 * Click listener that ignores the clicked view and forwards the click to its holder's onClick with
 * the holder's item view.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final ChannelViewHolder holder;

	public ItemClickListener(ChannelViewHolder holder) {
		this.holder = holder;
	}

	public final void onClick(View view) {
		ChannelViewHolder holder = this.holder;
		holder.onClick(holder.itemView);
	}
}
