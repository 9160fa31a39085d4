/*
 * Picks the neighbouring channel by number. When ascending is true, accept asks for the smallest
 * number above the given one; otherwise it asks for the largest number below it.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Consumer;

import lib.iptv.data.provider.query.SelectionBuilder;

public final class NearestChannelQuery implements Consumer {
    public final boolean ascending;
    public final int number;

    public NearestChannelQuery(boolean ascending, int number) {
        this.ascending = ascending;
        this.number = number;
    }

    @Override
    public final void accept(Object object) {
        boolean ascending = this.ascending;
        int number = this.number;
        SelectionBuilder query = (SelectionBuilder) object;
        // Example: with number 5 and ascending true, this gives "number>?" with argument "5",
        // ordered ASC with LIMIT 1. It returns the next existing number above 5, or no row when 5
        // is the highest.
        query.addSelection("number" + (ascending ? ">?" : "<?"), String.valueOf(number));
        query.setOrder(
                "channels.number"
                        + (ascending ? " ASC" : " DESC")
                        + " LIMIT 1");
    }
}
