/*
 * Argument holder for a nearest-channel lookup: the owner and query fields are fixed at
 * construction, and each get() runs the same query on the calling thread.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.data.Page;

/**
 * Captures its arguments so that loadNearestChannel(categoryId, page, number, ascending) can
 * run later on another thread.
 */
public final class NearestChannelTask implements Supplier {
    public final ChannelDbHelper owner;
    public final long categoryId;
    public final Page page;
    public final int number;
    public final boolean ascending;

    public NearestChannelTask(ChannelDbHelper owner, long categoryId, Page page, int number, boolean ascending) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.page = page;
        this.number = number;
        this.ascending = ascending;
    }

    @Override
    public final Object get() {
        // Returned as Object because the Supplier is raw; the caller casts it to whatever
        // loadNearestChannel returns.
        return owner.loadNearestChannel(categoryId, page, number, ascending);
    }
}
