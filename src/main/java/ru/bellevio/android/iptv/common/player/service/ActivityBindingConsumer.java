/*
 * Bridges the service connector's callback to ActivityBinding: each value is cast to
 * PlaybackService and emitted through ActivityBinding.onServiceBound, and a value of any other
 * type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackService;

public final class ActivityBindingConsumer implements Consumer {

    public final ActivityBinding binding;

    public ActivityBindingConsumer(ActivityBinding binding) {
        this.binding = binding;
    }

    @Override
    public void accept(Object input) {
        ActivityBinding.onServiceBound(this.binding, (PlaybackService) input);
    }
}
