package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that upsertFavorite(name, url, favorite) can run later on another thread.
 */
public final class UpsertFavoriteTask implements Runnable {
    public final ChannelDbHelper owner;
    public final String name;
    public final String url;
    public final boolean favorite;

    public UpsertFavoriteTask(ChannelDbHelper owner, String name, String url, boolean favorite) {

        this.owner = owner;
        this.name = name;
        this.url = url;
        this.favorite = favorite;
    }

    @Override
    public final void run() {
        owner.upsertFavorite(name, url, favorite);
    }
}
