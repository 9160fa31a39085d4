/*
 * Runnable that passes its Consumer to ChannelDbHelper.provideFavoritesPlaylist when run. That
 * method decides what the consumer receives.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Consumer;

public final class QueryTask implements Runnable {
    public final ChannelDbHelper owner;
    public final Consumer consumer;

    public QueryTask(ChannelDbHelper owner, Consumer consumer) {

        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        owner.provideFavoritesPlaylist(consumer);
    }
}
