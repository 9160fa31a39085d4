/*
 * Runnable that asks a ChannelsCursorAdapter to rebind one fixed position, so the refresh can be
 * posted and run later.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

public final class ItemChangedRunnable implements Runnable {
	public final ChannelsCursorAdapter adapter;
	public final int position;

	public ItemChangedRunnable(ChannelsCursorAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void run() {
		this.adapter.notifyItemChanged(this.position);
	}
}
