/*
 * Consumer that casts each accepted value to PlaybackController.TrackList and passes it, with the
 * captured controller, to the static MediaControllerView.applyAudioTracks.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ControllerTrackConsumer implements Consumer {
    public final MediaControllerView controller;

    public ControllerTrackConsumer(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void accept(Object obj) {
        MediaControllerView.applyAudioTracks(this.controller, (PlaybackController.TrackList) obj);
    }
}
