package ru.bellevio.android.iptv.common.provider;

/**
 * Defers owner.clearRecent() so it can run on another thread.
 */
public final class RefreshTask implements Runnable {
    public final ChannelDbHelper owner;

    public RefreshTask(ChannelDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearRecent();
    }
}
