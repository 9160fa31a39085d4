package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Tells the player that the video activity was started; the argument is the player.
 */
public final class ActivityStartedConsumer implements Consumer {

    @Override
    public void accept(Object obj) {
        ((PlaybackController) obj).onActivityStart();
    }
}
