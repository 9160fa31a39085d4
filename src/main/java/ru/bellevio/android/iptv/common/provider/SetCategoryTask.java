/*
 * Runnable that passes a single id and an array of ids unchanged to ChannelDbHelper.setCategory
 * when run.
 */
package ru.bellevio.android.iptv.common.provider;

public final class SetCategoryTask implements Runnable {
    public final ChannelDbHelper owner;
    public final long id;
    public final long[] ids;

    public SetCategoryTask(ChannelDbHelper owner, long id, long[] ids) {

        this.owner = owner;
        this.id = id;
        this.ids = ids;
    }

    @Override
    public final void run() {
        owner.setCategory(id, ids);
    }
}
