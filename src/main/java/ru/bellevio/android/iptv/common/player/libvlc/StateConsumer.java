/*
 * Binds one PlayCommand to a VlcPlaybackController. On accept it casts the argument to
 * PlaybackController and calls applySubtitleTrack with the stored command and that controller, so
 * the command is fixed at construction.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class StateConsumer implements Consumer {
    public final VlcPlaybackController owner;
    public final PlayCommand state;

    public StateConsumer(VlcPlaybackController owner, PlayCommand state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void accept(Object o) {
        owner.applySubtitleTrack(this.state, (PlaybackController) o);
    }
}
