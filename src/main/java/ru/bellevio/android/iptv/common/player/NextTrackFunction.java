/*
 * Shared stateless function that picks the track after the selected one in a track list, wrapping
 * back to the start.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class NextTrackFunction implements Function {

    public static final NextTrackFunction INSTANCE;

    static {
        INSTANCE = new NextTrackFunction();
    }

    private NextTrackFunction() {
    }

    @Override
    public final Object apply(Object obj) {
        PlaybackController.TrackList trackList = (PlaybackController.TrackList) obj;
        int i = trackList.selectedIndex;

        // No selection (-1) counts as index 0, so with 3 tracks the result is 1; a selection of 2
        // gives 3 % 3 = 0.
        if (i == -1) {
            i = 0;
        }

        i++;
        return new PlaybackController.TrackItem(trackList, i % trackList.tracks.size());
    }
}
