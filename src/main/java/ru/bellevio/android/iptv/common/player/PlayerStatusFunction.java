/*
 * Maps a track item to the subtitle tracks the controller returns for it, using the list's
 * selected index together with the item's own index.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class PlayerStatusFunction implements Function {

    public final PlaybackController service;

    public PlayerStatusFunction(final PlaybackController service) {
        this.service = service;
    }

    @Override
    public final Object apply(Object obj) {
        PlaybackController controller = service;
        PlaybackController.TrackItem trackItem = (PlaybackController.TrackItem) obj;
        PlaybackController.TrackList trackList = trackItem.trackList;
        // The list's selection may be -1, and it is passed on as it is.
        int i = trackList.selectedIndex;
        int selectedTrack = trackItem.index;
        return controller.getSubtitleTracks(i, selectedTrack);
    }
}
