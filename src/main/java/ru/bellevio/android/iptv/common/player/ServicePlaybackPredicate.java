/*
 * Predicate that tests a PlayCommand against the service's current command.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class ServicePlaybackPredicate implements com.google.android.gms.common.util.g_2 {
    public final PlaybackService.CastMediaCallback service;

    public ServicePlaybackPredicate(PlaybackService.CastMediaCallback service) {
        this.service = service;
    }

    @Override
    public final boolean apply(Object obj) {
        PlaybackService.CastMediaCallback castMediaCallback = this.service;
        PlayCommand playCommand = (PlayCommand) obj;
        PlayCommand currentCommand = castMediaCallback.service.getCurrentCommand();
        // With no current command every command matches; otherwise the match comes from isSameAs
        // on the current one.
        return currentCommand != null ? currentCommand.isSameAs(playCommand) : true;
    }
}
