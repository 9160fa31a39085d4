/*
 * Defers a channel sort by keeping a list, a flag and a callback, and passing all three to
 * ChannelDbHelper.sortChannels when run is executed.
 */
package ru.bellevio.android.iptv.common.provider;

import java.util.List;

public final class ApplyChannelsTask implements Runnable {
    public final ChannelDbHelper owner;
    public final List channels;
    public final boolean flag;
    public final Runnable callback;

    public ApplyChannelsTask(ChannelDbHelper owner, List channels, boolean flag, Runnable callback) {
        this.owner = owner;
        this.channels = channels;
        this.flag = flag;
        this.callback = callback;

    }

    @Override
    public final void run() {
        owner.sortChannels(channels, flag, callback);
    }
}
