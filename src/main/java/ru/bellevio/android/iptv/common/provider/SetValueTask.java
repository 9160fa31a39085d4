package ru.bellevio.android.iptv.common.provider;

/**
 * Captures its arguments so that upsertFavorite(key, value, flag) can run later on another thread.
 */
public final class SetValueTask implements Runnable {
    public final ChannelDbHelper owner;
    public final String key;
    public final String value;
    public final boolean flag;

    public SetValueTask(ChannelDbHelper owner, String key, String value, boolean flag) {

        this.owner = owner;
        this.key = key;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void run() {
        owner.upsertFavorite(key, value, flag);
    }
}
