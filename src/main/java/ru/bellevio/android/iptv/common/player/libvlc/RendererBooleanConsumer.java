/*
 * Consumer that switches renderer discovery on or off on the bound ChromecastConnector from the
 * Boolean it receives.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

public final class RendererBooleanConsumer implements Consumer {
    public final ChromecastConnector connector;

    public RendererBooleanConsumer(ChromecastConnector chromecastConnector) {
        this.connector = chromecastConnector;
    }

    @Override
    public final void accept(Object obj) {
        // A null argument would throw during unboxing.
        this.connector.setDiscoveryEnabled((Boolean) obj);
    }
}
