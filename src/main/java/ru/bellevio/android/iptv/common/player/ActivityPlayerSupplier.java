/*
 * Supplier whose get asks the captured VideoActivity for isLiveAvailable at call time, so each
 * call reflects the current state.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Supplier;

public final class ActivityPlayerSupplier implements Supplier {
    public final VideoActivity activity;

    public ActivityPlayerSupplier(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object get() {
        return this.activity.isLiveAvailable();
    }
}
