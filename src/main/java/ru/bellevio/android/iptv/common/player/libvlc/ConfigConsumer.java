/*
 * Captures one VideoFormat and, on accept, hands it with the given PlaybackController to the
 * owning VlcPlaybackController's applyVideoAspect. The same config object is passed on every call,
 * so changes made to it carry over to later calls.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Consumer that applies a video format config to the controller.
 */
public final class ConfigConsumer implements Consumer {
    public final VlcPlaybackController owner;
    public final PlaybackController.VideoFormat config;

    public ConfigConsumer(VlcPlaybackController owner, PlaybackController.VideoFormat config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void accept(Object o) {
        owner.applyVideoAspect(this.config, (PlaybackController) o);
    }
}
