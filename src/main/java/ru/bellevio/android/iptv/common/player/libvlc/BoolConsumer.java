/*
 * Holds a fixed boolean and, when given a PlaybackController, passes both to the owning
 * GuardedMediaPlayer's setVideoTrackEnabledSafe. Any other argument makes the cast throw
 * ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

public final class BoolConsumer implements Consumer {
    public final VlcPlaybackController.GuardedMediaPlayer owner;
    public final boolean enabled;

    public BoolConsumer(VlcPlaybackController.GuardedMediaPlayer owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object o) {
        owner.setVideoTrackEnabledSafe(this.enabled, (PlaybackController) o);
    }
}
