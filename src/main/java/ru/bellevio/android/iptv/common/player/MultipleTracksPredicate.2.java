package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Predicate;

/**
 * Single shared instance with no state; the constructor is private.
 */
public final class MultipleTracksPredicate implements Predicate {
    public static final MultipleTracksPredicate INSTANCE = new MultipleTracksPredicate();

    private MultipleTracksPredicate() {}

    @Override
    public final boolean test(Object object) {
        PlaybackController.PlaylistHolder playlistHolder = (PlaybackController.PlaylistHolder)object;
        int size = playlistHolder.tracks.size();
        // True only for playlists with two or more tracks.
        return size >= 2;
    }
}
