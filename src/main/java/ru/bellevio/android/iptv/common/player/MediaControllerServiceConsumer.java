package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Attaches the fragment to the player's events once the service is delivered. The object must be
 * a PlaybackService.
 */
public final class MediaControllerServiceConsumer implements Consumer {
    public final MediaControllerFragment fragment;

    public MediaControllerServiceConsumer(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ((PlaybackService) obj).addEventListener(this.fragment);
    }
}
