/*
 * Runnable that calls ChannelDbHelper.insertRecording with the ChannelOptions item, the id and a
 * string. The constructor's path argument is the value stored in the field name.
 */
package ru.bellevio.android.iptv.common.provider;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public final class SaveItemTask implements Runnable {
    public final ChannelDbHelper owner;
    public final ChannelOptions item;
    public final long id;
    public final String name;

    public SaveItemTask(ChannelDbHelper owner, ChannelOptions item, long id, String path) {
        this.owner = owner;
        this.item = item;
        this.id = id;
        this.name = path;
    }

    @Override
    public final void run() {
        owner.insertRecording(item, id, name);
    }
}
