/*
 * Argument holder for one channel page load: the fields are fixed at construction, and get() calls
 * ChannelDbHelper.loadChannels with them on whatever thread calls get.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.data.Page;

/**
 * Captures its arguments so that loadChannels(categoryId, page, position) can run later on
 * another thread.
 */
public final class LoadPageTask implements Supplier {
    public final ChannelDbHelper owner;
    public final long categoryId;
    public final Page page;
    public final int position;

    public LoadPageTask(ChannelDbHelper owner, long categoryId, Page page, int position) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.page = page;
        this.position = position;
    }

    @Override
    public final Object get() {
        // The Supplier is raw, so the loaded result comes back as Object for the caller to cast.
        return owner.loadChannels(categoryId, page, position);
    }
}
