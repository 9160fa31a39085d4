package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Predicate;

/**
 * Single shared instance with no state; the constructor is private.
 */
public final class MultipleTracksPredicate implements Predicate {

    public static final MultipleTracksPredicate INSTANCE;

    static {
        INSTANCE = new MultipleTracksPredicate();
    }

    private MultipleTracksPredicate() {
    }

    @Override
    public final boolean test(Object obj) {
        PlaybackController.TrackList trackList = (PlaybackController.TrackList) obj;
        // True only for playlists with two or more tracks, for example false for 0 or 1.
        return trackList.tracks.size() >= 2;
    }
}
