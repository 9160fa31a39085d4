/*
 * Runnable that calls showMainIndicators on the captured MediaControllerFragment when it is
 * executed.
 */
package ru.bellevio.android.iptv.common.player;

public final class MediaControllerRefreshRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    public MediaControllerRefreshRunnable(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showMainIndicators();
    }
}
