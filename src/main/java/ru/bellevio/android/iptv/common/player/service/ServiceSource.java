/*
 * Thin wrapper that forwards subscribe and post to the Stream passed first to its constructor;
 * ActivityServiceSource builds these from mapped streams.
 */
package ru.bellevio.android.iptv.common.player.service;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.util.reactive.Stream;

public class ServiceSource {

    protected final Stream service;

    public ServiceSource(Stream service, Stream parent) {
        this.service = service;
    }

    public void subscribe(Consumer service) {
        this.service.subscribe(service);
    }

    public void post(Runnable action) {
        this.service.post(action);
    }
}
