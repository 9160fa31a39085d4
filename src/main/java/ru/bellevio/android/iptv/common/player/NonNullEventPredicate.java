/*
 * Shared predicate that casts its argument to PlaybackController.TrackItem and accepts it only
 * when it is not null.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Predicate;

public final class NonNullEventPredicate implements Predicate {
    public static final NonNullEventPredicate INSTANCE = new NonNullEventPredicate();

    private NonNullEventPredicate() {
    }

    @Override
    public final boolean test(Object obj) {
        return ((PlaybackController.TrackItem) obj) != null;
    }
}
