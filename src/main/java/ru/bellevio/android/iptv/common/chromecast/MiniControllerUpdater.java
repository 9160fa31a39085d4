/*
 * A Runnable that defers one bindPlayback call, carrying the fragment, the playback captured when
 * it was posted and the view to bind against. IptvMiniControllerFragment.updateView posts it to
 * that view.
 */
package ru.bellevio.android.iptv.common.chromecast;

import android.view.View;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class MiniControllerUpdater implements Runnable {
    public final IptvMiniControllerFragment fragment;
    public final PlayCommand playback;
    public final View view;

    public MiniControllerUpdater(IptvMiniControllerFragment fragment,
                          PlayCommand playback,
                          View view) {
        this.fragment = fragment;
        this.playback = playback;
        this.view = view;
    }

    @Override
    public final void run() {
        this.fragment.bindPlayback(this.playback, this.view);
    }
}
