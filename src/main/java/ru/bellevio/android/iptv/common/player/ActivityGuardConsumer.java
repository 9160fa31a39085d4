/*
 * Passes a playback controller on to a wrapped consumer, but only while the captured host is still
 * the activity that the playback service holds. Each accept call reads the service's current
 * activity at that moment.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class ActivityGuardConsumer implements Consumer {

    public final PlaybackService.ActivityReceiver outer;
    public final PlayerHost player;
    public final Consumer next;

    public ActivityGuardConsumer(
                                final PlaybackService.ActivityReceiver activityReceiver,
                                final PlayerHost playerHost,
                                final Consumer nextConsumer) {
        this.outer = activityReceiver;
        this.player = playerHost;
        this.next = nextConsumer;
    }

    @Override
    public final void accept(Object obj) {
        PlaybackService.ActivityReceiver receiver = this.outer;
        PlayerHost host = this.player;
        Consumer nextConsumer = this.next;
        PlaybackService outer = receiver.outer;
        // This compares identity, so a host that has since been replaced, or a null current
        // activity, drops the value without calling the next consumer.
        if (host != outer.activity) {
            return;
        }
        nextConsumer.accept((PlaybackController) obj);
    }
}
