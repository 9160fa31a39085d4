/*
 * Passes its argument, cast to PlaybackController, to the owning VlcPlaybackController's
 * applySettings. A non-PlaybackController argument throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

public final class SettingsConsumer implements Consumer {
    public final VlcPlaybackController owner;

    public SettingsConsumer(VlcPlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) {
        owner.applySettings((PlaybackController) o);
    }
}
