/*
 * Shared stateless function that returns the track after the selected one, wrapping at the end,
 * with the same result as NextTrackFunction.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class TrackIndexFunction implements Function {

    public static final TrackIndexFunction INSTANCE;

    static {
        INSTANCE = new TrackIndexFunction();
    }

    private TrackIndexFunction() {
    }

    @Override
    public final Object apply(Object obj) {
        PlaybackController.TrackList trackList = (PlaybackController.TrackList) obj;
        int i = trackList.selectedIndex;

        // No selection counts as 0: with 4 tracks, -1 gives 1 and 3 gives 0. An empty list fails
        // at the modulo.
        if (i == -1) {
            i = 0;
        }

        return new PlaybackController.TrackItem(trackList, (i + 1) % trackList.tracks.size());
    }
}
