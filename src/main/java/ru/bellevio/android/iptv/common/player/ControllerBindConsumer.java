/*
 * Consumer that casts each accepted value to PlaybackService and detaches it from the captured
 * MediaControllerView, the counterpart of attaching a player.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ControllerBindConsumer implements Consumer {
    public final MediaControllerView controller;

    public ControllerBindConsumer(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void accept(Object obj) {
        this.controller.detachPlayer((PlaybackService) obj);
    }
}
