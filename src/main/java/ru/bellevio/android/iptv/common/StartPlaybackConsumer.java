/*
 * Consumer that takes a CurrentProgramHolder and passes it, together with the PlayCommand stored
 * at construction, to applyProgram on the holder's app. A value of any other type fails the cast.
 */
package ru.bellevio.android.iptv.common;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;

public final class StartPlaybackConsumer implements Consumer {
    public final App.PlayerFactoryHolder host;
    public final PlayCommand config;

    public StartPlaybackConsumer(App.PlayerFactoryHolder host, PlayCommand config) {
        this.host = host;
        this.config = config;
    }

    @Override
    public final void accept(Object obj) {
        App.PlayerFactoryHolder host = this.host;
        PlayCommand config = this.config;
        CurrentProgramHolder item = (CurrentProgramHolder) obj;
        // Applies the received program to the stored command
        host.app.applyProgram(config, item);
    }
}
