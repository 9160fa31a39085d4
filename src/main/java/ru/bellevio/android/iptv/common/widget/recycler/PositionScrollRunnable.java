/*
 * Defers RecyclerScroller.scrollToPosition with a captured position and two flags, always adding
 * true as the last argument, so the scroll can be posted and run later.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

public final class PositionScrollRunnable implements Runnable {
	public final RecyclerScroller scroller;
	public final int position;
	public final boolean firstFlag;
	public final boolean secondFlag;

	public PositionScrollRunnable(RecyclerScroller scroller, int position, boolean firstFlag, boolean secondFlag) {
		this.scroller = scroller;
		this.position = position;
		this.firstFlag = firstFlag;
		this.secondFlag = secondFlag;
	}

	public final void run() {
		this.scroller.scrollToPosition(this.position, this.firstFlag, this.secondFlag, true);
	}
}
