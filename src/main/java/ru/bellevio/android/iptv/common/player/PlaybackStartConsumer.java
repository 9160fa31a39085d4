/*
 * Consumer that starts playback of its captured PlayCommand on the object it receives, passing
 * true and null as the other arguments. The object must be a PlaybackService.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class PlaybackStartConsumer implements Consumer {
    public final PlayCommand command;

    public PlaybackStartConsumer(PlayCommand command) {
        this.command = command;
    }

    @Override
    public final void accept(Object obj) {
        ((PlaybackService) obj).startPlayback(this.command, true, null);
    }
}
