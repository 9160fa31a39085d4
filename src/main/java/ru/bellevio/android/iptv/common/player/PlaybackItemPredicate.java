/*
 * Predicate that matches a PlayCommand against the one captured at construction, using isSameAs on
 * the captured command.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class PlaybackItemPredicate implements com.google.android.gms.common.util.g_2 {
    public final PlayCommand item;

    public PlaybackItemPredicate(PlayCommand item) {
        this.item = item;
    }

    @Override
    public final boolean apply(Object obj) {
        return this.item.isSameAs((PlayCommand) obj);
    }
}
