/*
 * Consumer that casts each received value to PlaybackService and calls unbind on its
 * ProgressBinder; a value of any other type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlaybackService;

public final class ServiceBindConsumer implements Consumer {

    public final ProgressBinder owner;

    public ServiceBindConsumer(ProgressBinder owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object input) {
        this.owner.unbind((PlaybackService) input);
    }
}
