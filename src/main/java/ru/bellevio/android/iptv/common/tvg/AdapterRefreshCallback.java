/*
 * Handler callback that makes the sources adapter redraw all its rows when a message with what
 * code 22 arrives; every message, whatever its code, is reported as handled.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.os.Handler;
import android.os.Message;

public final class AdapterRefreshCallback implements Handler.Callback {
    public final TvgSourcesFragment.SourcesAdapter adapter;

    public AdapterRefreshCallback(TvgSourcesFragment.SourcesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean handleMessage(Message message) {
        TvgSourcesFragment.SourcesAdapter adapter = this.adapter;
        if (message.what == 22) {
            adapter.notifyDataSetChanged();
        }
        return true;
    }
}
