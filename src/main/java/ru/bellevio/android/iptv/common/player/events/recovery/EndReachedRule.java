/*
 * Recovery rule granting 5 retries when EndReached arrives after VisualPlaying was seen and the
 * player reports isLive; any other case yields null.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public class EndReachedRule implements RecoveryRule {

    private final PlaybackService playbackService;

    public EndReachedRule(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    @Override
    public Decision evaluate(PlayerEvent event, RecoveryContext context) {
        // The event check short-circuits ahead of the cast and the requirePlayer call.
        if (event == PlayerEvent.EndReached && ((RestoreConnectionController) context).isVisualPlaying() && playbackService.requirePlayer().isLive()) {
            return new Decision("end_reached", 5);
        }
        return null;
    }
}
