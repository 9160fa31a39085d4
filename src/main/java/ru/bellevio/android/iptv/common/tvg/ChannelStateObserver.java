/*
 * LiveData observer that forwards each WorkManager Operation.State for one EPG source to the
 * fragment's onSourceOperationState, together with the source id, context and URL captured when
 * the observer was built.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;

import androidx.lifecycle.Observer;
import androidx.work.Operation;

public final class ChannelStateObserver implements Observer {
    public final TvgSourcesFragment fragment;
    public final long sourceId;
    public final Context context;
    public final String url;

    public ChannelStateObserver(TvgSourcesFragment fragment, long sourceId, Context context, String url) {
        this.fragment = fragment;
        this.sourceId = sourceId;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onChanged(Object obj) {
        fragment.onSourceOperationState(sourceId, context, url, (Operation.State) obj);
    }
}
