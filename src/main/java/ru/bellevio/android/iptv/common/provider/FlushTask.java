/*
 * Runnable whose run calls ChannelDbHelper.ensureFavoritesPlaylist, so that step can be queued for
 * a worker.
 */
package ru.bellevio.android.iptv.common.provider;

public final class FlushTask implements Runnable {
    public final ChannelDbHelper owner;

    public FlushTask(ChannelDbHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.ensureFavoritesPlaylist();
    }
}
