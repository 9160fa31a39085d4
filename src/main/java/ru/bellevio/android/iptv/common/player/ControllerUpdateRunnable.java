/*
 * Runnable that holds back a call to hideRecordIndicator on the given MediaControllerFragment
 * until it is executed.
 */
package ru.bellevio.android.iptv.common.player;

public final class ControllerUpdateRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    public ControllerUpdateRunnable(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.hideRecordIndicator();
    }
}
