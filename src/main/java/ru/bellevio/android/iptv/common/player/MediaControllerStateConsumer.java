/*
 * Passes each received track list to the media controller view so that it updates the subtitles
 * control's visibility; the argument must be a PlaybackController.TrackList.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class MediaControllerStateConsumer implements Consumer {

    public final MediaControllerView view;

    public MediaControllerStateConsumer(final MediaControllerView view) {
        this.view = view;
    }

    @Override
    public final void accept(Object obj) {
        view.updateSubtitlesVisibility((PlaybackController.TrackList) obj);
    }
}
