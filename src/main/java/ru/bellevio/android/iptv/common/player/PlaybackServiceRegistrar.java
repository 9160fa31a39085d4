/*
 * Registers a fixed controller fragment with whichever playback service it receives; the argument
 * must be a PlaybackService.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlaybackServiceRegistrar implements Consumer {

    public final MediaControllerFragment fragment;

    public PlaybackServiceRegistrar(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        MediaControllerFragment fragment = this.fragment;
        ((PlaybackService) obj).registerFragment(fragment);
    }
}
