/*
 * Recovery rule asking for up to 2 retries when an Error arrives and CatchupUtils.canShiftTime
 * reports true for the playback service; otherwise it returns null so the next rule can decide.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public class CatchupErrorRule implements RecoveryRule {

    private final PlaybackService playbackService;

    public CatchupErrorRule(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    @Override
    public Decision evaluate(PlayerEvent event, RecoveryContext context) {
        if (event == PlayerEvent.Error && CatchupUtils.canShiftTime(playbackService)) {
            return new Decision("catchup_error", 2);
        }
        return null;
    }
}
