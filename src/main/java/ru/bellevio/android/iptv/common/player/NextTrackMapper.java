package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

/**
 * Maps a track list to the track after the selected one, wrapping to the first: each press of the
 * track menu moves one track on.
 */
public final class NextTrackMapper implements Function {
    public static final NextTrackMapper INSTANCE = new NextTrackMapper();

    private NextTrackMapper() {
    }

    @Override
    public Object apply(Object obj) {
        PlaybackController.TrackList trackList = (PlaybackController.TrackList) obj;
        return new PlaybackController.TrackItem(trackList,
                (trackList.selectedIndex + 1) % trackList.tracks.size());
    }
}
