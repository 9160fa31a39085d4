package ru.bellevio.android.iptv.common;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Defers loading the current programme of a play command until get(). Every get() loads it again;
 * nothing is cached.
 */
public final class ServiceRequestSupplier implements Supplier {
    public final App app;

    public final PlayCommand playCommand;

    public ServiceRequestSupplier(App app, PlayCommand playbackRequest) {
        this.app = app;
        this.playCommand = playbackRequest;
    }

    @Override // androidx.core.util.Supplier
    public final Object get() {
        return this.app.requestTvg(this.playCommand);
    }
}
