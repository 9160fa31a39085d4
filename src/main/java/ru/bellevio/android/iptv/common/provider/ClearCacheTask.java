package ru.bellevio.android.iptv.common.provider;

/**
 * Defers owner.clearLogos() so it can run on another thread.
 */
public final class ClearCacheTask implements Runnable {
    public final ChannelDbHelper owner;

    public ClearCacheTask(ChannelDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.clearLogos();
    }
}
