/*
 * Runnable that calls ChannelDbHelper.setParentalControlByTitle with the flag and name, so the
 * target is chosen by title rather than by id.
 */
package ru.bellevio.android.iptv.common.provider;

public final class SetPlaylistHiddenTask implements Runnable {
    public final ChannelDbHelper owner;
    public final boolean flag;
    public final String name;

    public SetPlaylistHiddenTask(ChannelDbHelper owner, boolean flag, String name) {
        this.owner = owner;
        this.flag = flag;
        this.name = name;
    }

    @Override
    public final void run() {
        owner.setParentalControlByTitle(flag, name);
    }
}
