package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Binds the start parameters at construction, so startWithParams gets them together with whichever
 * PlaybackController is later passed to accept.
 */
public final /* synthetic */ class StartWithParamsConsumer implements Consumer {

    public final VlcPlaybackController controller;
    public final PlayerStartParams startParams;

    public /* synthetic */ StartWithParamsConsumer(VlcPlaybackController vlcPlaybackController, PlayerStartParams playerStartParams) {
        this.controller = vlcPlaybackController;
        this.startParams = playerStartParams;
    }

    @Override
    public final void accept(Object obj) {
        controller.startWithParams(startParams, (PlaybackController) obj);
    }
}
