/*
 * Stateless function passed to stream map calls: it casts its input to PlaybackService and returns
 * that service's requirePlayer result.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.arch.core.util.Function;

import ru.bellevio.android.iptv.common.player.PlaybackService;

public final class ServiceGetter implements Function {

    /**
     * Singleton instance.
     */
    public static final ServiceGetter instance = new ServiceGetter();

    private ServiceGetter() {}

    @Override
    public Object apply(Object input) {
        return ((PlaybackService) input).requirePlayer();
    }
}
