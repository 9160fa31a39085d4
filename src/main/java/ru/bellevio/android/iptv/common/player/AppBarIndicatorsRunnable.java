/*
 * Wraps a MediaControllerFragment so that its showAppBarIndicators call can be posted or scheduled
 * as a Runnable.
 */
package ru.bellevio.android.iptv.common.player;

public final class AppBarIndicatorsRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    public AppBarIndicatorsRunnable(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.showAppBarIndicators();
    }
}
