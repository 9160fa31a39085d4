/*
 * Runnable that calls ChannelDbHelper.clearRecent when run, so the call can be given to a thread
 * or executor.
 */
package ru.bellevio.android.iptv.common.provider;

public final class ClearRecentTask implements Runnable {
    public final ChannelDbHelper owner;

    public ClearRecentTask(ChannelDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearRecent();
    }
}
