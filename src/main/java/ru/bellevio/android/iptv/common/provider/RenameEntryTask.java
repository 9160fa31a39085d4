/*
 * Runnable that passes an old name, a new name and a callback to ChannelDbHelper.renameChannel.
 * The callback is only handed on, not called here, so when it fires depends on renameChannel.
 */
package ru.bellevio.android.iptv.common.provider;

public final class RenameEntryTask implements Runnable {
    public final ChannelDbHelper owner;
    public final String oldName;
    public final String newName;
    public final Runnable callback;

    public RenameEntryTask(ChannelDbHelper owner, String oldName, String newName, Runnable callback) {
        this.owner = owner;
        this.oldName = oldName;
        this.newName = newName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        owner.renameChannel(oldName, newName, callback);
    }
}
