/*
 * Sits between a playback engine and the service's event bus. Events dispatched for the UI go to
 * the service dispatcher, while events sent to this dispatcher's own listeners pass through a
 * filter chain into a RestoreConnectionController. That controller applies one composite recovery
 * rule built from the Chromecast-error, catchup-error and end-reached rules. release stops any
 * restore in progress, and setMedia and reset hand media or a restart request to the same
 * controller.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.recovery.CatchupErrorRule;
import ru.bellevio.android.iptv.common.player.events.recovery.ChromecastErrorRule;
import ru.bellevio.android.iptv.common.player.events.recovery.CompositeRecoveryRule;
import ru.bellevio.android.iptv.common.player.events.recovery.EndReachedRule;
import ru.bellevio.android.iptv.common.player.events.recovery.MediaChangeFilter;
import ru.bellevio.android.iptv.common.player.events.recovery.RecordingEventFilter;
import ru.bellevio.android.iptv.common.player.events.recovery.RestoreConnectionController;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.HandlerFactory;

public class PlayerSessionController extends EventDispatcher {

    private final RestoreConnectionController playerCore;

    private final EventDispatcher eventBus;

    /**
     * Listener chain: MediaChangeFilter wraps RecordingEventFilter, which wraps the restore
     * controller, so an event reaches recovery only after passing both filters.
     */
    PlayerSessionController(PlaybackService service) {
        eventBus = service.getEventDispatcher();

        ChromecastErrorRule chromecastErrorRule =
                new ChromecastErrorRule(ChromecastService.getInstance(service));

        CatchupErrorRule catchupErrorRule = new CatchupErrorRule(service);

        EndReachedRule endReachedRule = new EndReachedRule(service);

        CompositeRecoveryRule compositeRecoveryRule =
                new CompositeRecoveryRule(chromecastErrorRule, catchupErrorRule, endReachedRule);

        playerCore = new RestoreConnectionController(
                service,
                eventBus, AppPreferences.getInstance(service),
                Analytics.getInstance(),
                HandlerFactory.DEFAULT,
                compositeRecoveryRule);

        MediaChangeFilter changeFilter =
                new MediaChangeFilter(service, new RecordingEventFilter(service, playerCore));
        addListener(changeFilter);
    }

    public void release() {
        playerCore.cancelRestore();
    }

    /**
     * With emitOnlyToRecovery set, the event goes only to this dispatcher's listeners. Otherwise
     * the media state is updated first and the event goes to the service bus, skipping the
     * recovery chain.
     */
    public void dispatch(PlayerEvent playerEvent, boolean emitOnlyToRecovery) {
        if (emitOnlyToRecovery)
            onPlayerEvent(playerEvent);
        else {
            updateMediaState(playerEvent);
            eventBus.onPlayerEvent(playerEvent);
        }
    }

    @Deprecated
    public void setMedia(PlayCommand playCommand) {
        playerCore.restoreMedia(playCommand);
    }

    @Deprecated
    public void reset() {
        playerCore.beginRestore();
    }
}
