/*
 * Passes every event to a delegate except MediaChanged, which is forwarded only when the current
 * command's channelHash differs from the last one forwarded.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public class MediaChangeFilter implements PlayerEventListener {
    private int lastMediaState;
    private final PlaybackService playbackService;
    private final PlayerEventListener delegate;

    public MediaChangeFilter(PlaybackService playbackService, PlayerEventListener delegate) {
        this.playbackService = playbackService;
        this.delegate = delegate;
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        if (event == PlayerEvent.MediaChanged) {
            PlayCommand command = playbackService.getCurrentCommand();
            // With no command the event is dropped and the remembered hash is cleared, so hashes
            // 17, 17 forward once, while 17, null, 17 forward twice.
            if (command == null) {
                lastMediaState = 0;
            } else {
                int state = command.channelHash();
                if (lastMediaState != state) {
                    lastMediaState = state;
                    delegate.onPlayerEvent(event);
                }
            }
        } else {
            delegate.onPlayerEvent(event);
        }
    }
}
