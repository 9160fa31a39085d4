/*
 * Shared consumer that casts its argument to PlaybackController and calls stopPlayback on it.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class PlayConsumer implements Consumer {
    public static final PlayConsumer INSTANCE = new PlayConsumer();

    private PlayConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((PlaybackController) obj).stopPlayback();
    }
}
