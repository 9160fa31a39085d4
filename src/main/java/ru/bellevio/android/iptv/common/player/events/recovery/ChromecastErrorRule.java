/*
 * Recovery rule granting 5 retries for Error or ChromecastError while the Chromecast service is
 * connected and the controller has seen VisualPlaying.
 */
package ru.bellevio.android.iptv.common.player.events.recovery;

import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;

public class ChromecastErrorRule implements RecoveryRule {

    private final ChromecastService chromecastService;

    public ChromecastErrorRule(@NonNull ChromecastService chromecastService) {
        this.chromecastService = chromecastService;
    }

    @Override
    public Decision evaluate(PlayerEvent event, RecoveryContext context) {
        if (chromecastService.isConnected() &&
                (event == PlayerEvent.Error || event == PlayerEvent.ChromecastError) &&
                ((RestoreConnectionController) context).isVisualPlaying()) {
            return new Decision("chromecast", 5);
        }
        return null;
    }
}
