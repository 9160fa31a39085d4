/*
 * Limits a channel query to one channel number: accept adds a bound "number=?" condition to a
 * SelectionBuilder and orders by number with LIMIT 1, so at most one row comes back.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Consumer;

import lib.iptv.data.provider.query.SelectionBuilder;

public final class ChannelNumberQuery implements Consumer {
    public final int number;

    public ChannelNumberQuery(int number) {
        this.number = number;
    }

    @Override
    public final void accept(Object object) {
        int num = number;
        SelectionBuilder q = (SelectionBuilder) object;
        q.addSelection("number=?", String.valueOf(num));
        // LIMIT 1 goes inside the order text because in SQL it must follow ORDER BY.
        q.setOrder("channels.number LIMIT 1");
    }
}
