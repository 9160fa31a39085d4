package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Tells the player that the video activity was stopped; the argument is the player.
 */
public final class ActivityStoppedConsumer implements Consumer {

    @Override
    public void accept(Object obj) {
        ((PlaybackController) obj).onActivityStop();
    }
}
