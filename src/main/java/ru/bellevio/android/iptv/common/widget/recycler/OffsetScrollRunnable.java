/*
 * Captures a layout manager, a position, an offset and a flag, so a
 * RecyclerScroller.scrollToOffset call can be posted and run later with exactly those values.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class OffsetScrollRunnable implements Runnable
{
	public final RecyclerScroller scroller;
	public final LinearLayoutManager layoutManager;
	public final int position;
	public final int offset;
	/**
	 * Passed through unchanged as the last scrollToOffset argument.
	 */
	public final boolean flag;
	
	public OffsetScrollRunnable(RecyclerScroller scroller, LinearLayoutManager layoutManager, int position, int offset, boolean flag)
	{
		this.scroller = scroller;
		this.layoutManager = layoutManager;
		this.position = position;
		this.offset = offset;
		this.flag = flag;
	}
	
		public final void run()
		{
			this.scroller.scrollToOffset(this.layoutManager, this.position, this.offset, this.flag);
		}
}
