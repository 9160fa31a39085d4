package ru.bellevio.android.iptv.common.loader;

import lib.iptv.data.provider.query.SelectionBuilder;

/**
 * Query of a channel list, narrowed by filters.
 */
public class ChannelListQuery {

    /**
     * Adds its conditions to the selection of a channel list.
     */
    public abstract static class Filter {
        /**
         * State of the filter last applied.
         */
        public static int state;

        public abstract void apply(SelectionBuilder builder);
    }
}
