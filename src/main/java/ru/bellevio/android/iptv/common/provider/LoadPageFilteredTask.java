package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.data.Page;

/**
 * Captures its arguments so that loadChannelsFiltered(categoryId, page, position, hideHidden) can
 * run later on another thread.
 */
public final class LoadPageFilteredTask implements Supplier {
    public final ChannelDbHelper owner;
    public final long categoryId;
    public final Page page;
    public final int position;
    public final boolean hideHidden;

    public LoadPageFilteredTask(ChannelDbHelper owner, long categoryId, Page page, int position, boolean hideHidden) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.page = page;
        this.position = position;
        this.hideHidden = hideHidden;
    }

    @Override
    public final Object get() {
        return owner.loadChannelsFiltered(categoryId, page, position, hideHidden);
    }
}
