/*
 * Runnable that calls ChannelsAdapter.postRefreshNow for its adapter, so the refresh can be posted
 * for later.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

public final class ViewRefreshRunnable implements Runnable {
    public final ChannelsAdapter adapter;

    public ViewRefreshRunnable(ChannelsAdapter adapter) {
        this.adapter = adapter;
    }

    public final void run() {
        ChannelsAdapter.postRefreshNow(this.adapter);
    }
}
