package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that markRecent(id, name, url) can run later on another thread.
 */
public final class MarkRecentTask implements Runnable {
    public final ChannelDbHelper owner;
    public final long id;
    public final String name;
    public final String url;

    public MarkRecentTask(ChannelDbHelper owner, long id, String name, String url) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public final void run() {
        owner.markRecent(id, name, url);
    }
}
