/*
 * Runnable that fixes a handler and a PlayerEvent at construction, so handleState later receives
 * the event as it was when the runnable was built.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public final class ControllerStateRunnable implements Runnable {
    public final MediaControllerView.ControllerStateHandler listener;
    public final PlayerEvent state;

    public ControllerStateRunnable(MediaControllerView.ControllerStateHandler listener, PlayerEvent state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public final void run() {
        this.listener.handleState(this.state);
    }
}
