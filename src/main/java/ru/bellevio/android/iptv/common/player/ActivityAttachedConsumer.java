package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

/**
 * Tells the player that the video activity was attached to the service; the argument is the
 * player.
 */
public final class ActivityAttachedConsumer implements Consumer {
    public final PlayerHost activity;

    public ActivityAttachedConsumer(PlayerHost activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        ((PlaybackController) obj).onActivityAttached(activity);
    }
}
