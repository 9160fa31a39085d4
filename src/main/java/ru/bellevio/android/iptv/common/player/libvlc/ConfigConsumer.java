package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.BasePlayerController;

/**
 * Consumer that applies a video format config to the controller.
 */
public final class ConfigConsumer implements Consumer {
    public final VlcPlaybackController owner;
    public final BasePlayerController.VideoFormat config;

    public ConfigConsumer(VlcPlaybackController owner, BasePlayerController.VideoFormat config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void accept(Object o) {
        // The same config object is passed on every call, together with the received controller.
        owner.applyVideoAspect(this.config, (BasePlayerController) o);
    }
}
