/*
 * Runnable that, when run, passes the captured MediaControllerView to the static
 * MediaControllerView.onShow, so showing can be posted.
 */
package ru.bellevio.android.iptv.common.player;

public final class ControllerRefreshRunnable implements Runnable {
    public final MediaControllerView controller;

    public ControllerRefreshRunnable(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        MediaControllerView.onShow(this.controller);
    }
}
