/*
 * Runnable that, when run, hides the categories list of the captured
 * MediaControllerChannelsFragment, letting the hide be posted later.
 */
package ru.bellevio.android.iptv.common.player;

public final class ChannelsRefreshRunnable implements Runnable {
    public final MediaControllerChannelsFragment fragment;

    public ChannelsRefreshRunnable(MediaControllerChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.hideCategoriesList();
    }
}
