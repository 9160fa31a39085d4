/*
 * Runnable set as the callback of the channel database batch. When it runs, it reports the
 * finished drag of the stored holder to the controller's current listener.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

class ClearedViewRunnable implements Runnable {
    final ManualSortController.ItemTouchCallback owner;
    final RecyclerView.ViewHolder holder;

    ClearedViewRunnable(ManualSortController.ItemTouchCallback owner, RecyclerView.ViewHolder holder)
    {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void run() {
        owner.controller.listener.onDragFinished(holder);
    }
}
