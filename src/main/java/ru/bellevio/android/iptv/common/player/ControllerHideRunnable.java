/*
 * Runnable that, when run, passes the captured MediaControllerView to the static
 * MediaControllerView.onHide, so hiding can be posted.
 */
package ru.bellevio.android.iptv.common.player;

public final class ControllerHideRunnable implements Runnable {
    public final MediaControllerView controller;

    public ControllerHideRunnable(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        MediaControllerView.onHide(this.controller);
    }
}
