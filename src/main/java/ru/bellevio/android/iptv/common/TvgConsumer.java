/*
 * Receives a loaded program holder, which may be null, and passes it to App.applyProgram together
 * with the channel it was requested for.
 */
package ru.bellevio.android.iptv.common;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;

public final class TvgConsumer implements Consumer<CurrentProgramHolder> {

    public final App manager;
    /**
     * The command the load was started for, not whichever channel is current when the result
     * arrives.
     */
    public final PlayCommand channel;

    public TvgConsumer(final App manager, final PlayCommand channel) {
        this.manager = manager;
        this.channel = channel;
    }

    @Override
    public void accept(final CurrentProgramHolder value) {
        this.manager.applyProgram(channel, value);
    }
}
