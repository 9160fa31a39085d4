/*
 * Runnable that, when run, calls showPanel on the captured MediaControllerChannelsFragment, so
 * showing the panel can be deferred.
 */
package ru.bellevio.android.iptv.common.player;

public final class ChannelsReloadRunnable implements Runnable {
    public final MediaControllerChannelsFragment fragment;

    public ChannelsReloadRunnable(MediaControllerChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showPanel();
    }
}
