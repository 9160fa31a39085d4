/*
 * Consumer that casts each accepted value to PlaybackService and attaches it to the captured
 * MediaControllerView, the counterpart of detaching a player.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ControllerServiceConsumer implements Consumer {
    public final MediaControllerView controller;

    public ControllerServiceConsumer(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void accept(Object obj) {
        this.controller.attachPlayer((PlaybackService) obj);
    }
}
