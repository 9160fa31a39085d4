package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Supplier;

import java.util.concurrent.Callable;

/**
 * Adapts a Supplier to Callable. call() returns the result of
 * ChannelDbHelper.loadFirstChannel(supplier) unchanged.
 */
public final class SupplierCallable implements Callable {
    public final Supplier supplier;

    public SupplierCallable(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public final Object call() {
        return ChannelDbHelper.loadFirstChannel(supplier);
    }
}
