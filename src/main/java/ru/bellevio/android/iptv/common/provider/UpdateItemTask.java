/*
 * Runnable that calls ChannelDbHelper.setRecordingEndTime with the stored id and ChannelOptions
 * item. The argument order (id, item) is the same as in that call.
 */
package ru.bellevio.android.iptv.common.provider;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class UpdateItemTask implements Runnable {
    public final ChannelDbHelper owner;
    public final long id;
    public final ChannelOptions item;

    public UpdateItemTask(ChannelDbHelper owner, long id, ChannelOptions item) {
        this.owner = owner;
        this.id = id;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.setRecordingEndTime(id, item);
    }
}
