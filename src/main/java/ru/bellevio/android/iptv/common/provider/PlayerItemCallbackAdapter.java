/*
 * Connects an AsyncRunner result to a Consumer. onResult casts the result to ChannelOptions and
 * forwards it only when it is not null, so a null result never reaches the consumer.
 */
package ru.bellevio.android.iptv.common.provider;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.util.AsyncRunner;

public final class PlayerItemCallbackAdapter implements AsyncRunner.ResultCallback {
    public final Consumer consumer;

    public PlayerItemCallbackAdapter(Consumer consumer) {

        this.consumer = consumer;
    }

    @Override
    public final void onResult(Object itemOpt) {
        Consumer consumer = this.consumer;
        // A result that is not a ChannelOptions throws ClassCastException at this cast.
        ChannelOptions opts = (ChannelOptions) itemOpt;
        if (opts != null) {
            consumer.accept(opts);
        }
    }
}
