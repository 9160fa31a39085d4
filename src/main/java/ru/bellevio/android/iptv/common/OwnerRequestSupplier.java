package ru.bellevio.android.iptv.common;

import androidx.core.util.Supplier;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Defers loading the current programme of a play command until get(). Each call goes through the
 * holder's app again, with no caching of the result.
 */
public final class OwnerRequestSupplier implements Supplier {
    public final App.PlayerFactoryHolder holder;

    public final PlayCommand playCommand;

    public OwnerRequestSupplier(App.PlayerFactoryHolder playerFactoryHolder, PlayCommand playbackRequest) {
        this.holder = playerFactoryHolder;
        this.playCommand = playbackRequest;
    }

    @Override // androidx.core.util.Supplier
    public final Object get() {
        App.PlayerFactoryHolder playerFactoryHolder = this.holder;
        PlayCommand command = this.playCommand;
        return playerFactoryHolder.app.requestTvg(command);
    }
}
