/*
 * Consumer that applies the SelectionBuilder it receives to its Filter target.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.core.util.Consumer;

import lib.iptv.data.provider.query.SelectionBuilder;

public final class ResultConsumer implements Consumer {

    public final ChannelListQuery.Filter target;

    public ResultConsumer(ChannelListQuery.Filter target) {
        this.target = target;
    }

    @Override
    public final void accept(final Object o){
        target.apply((SelectionBuilder) o);
    }
}
