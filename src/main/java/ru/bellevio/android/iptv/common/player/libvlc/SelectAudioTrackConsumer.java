package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Binds a PlayCommand at construction. accept hands it to selectAudioTrackFor with the supplied
 * PlaybackController, so the argument must be of that type.
 */
public final /* synthetic */ class SelectAudioTrackConsumer implements Consumer {

    public final VlcPlaybackController controller;
    public final PlayCommand command;

    public /* synthetic */ SelectAudioTrackConsumer(VlcPlaybackController vlcPlaybackController, PlayCommand playCommand) {
        this.controller = vlcPlaybackController;
        this.command = playCommand;
    }

    @Override
    public final void accept(Object obj) {
        controller.applyAudioTrack(command, (PlaybackController) obj);
    }
}
