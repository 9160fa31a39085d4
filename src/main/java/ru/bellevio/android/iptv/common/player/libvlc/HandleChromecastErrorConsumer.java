package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Routes the consumed PlaybackController to handleChromecastError on the captured controller;
 * other argument types fail the cast.
 */
public final /* synthetic */ class HandleChromecastErrorConsumer implements Consumer {

    public final VlcPlaybackController controller;

    public /* synthetic */ HandleChromecastErrorConsumer(VlcPlaybackController vlcPlaybackController) {
        this.controller = vlcPlaybackController;
    }

    @Override
    public final void accept(Object obj) {
        controller.handleChromecastError((PlaybackController) obj);
    }
}
