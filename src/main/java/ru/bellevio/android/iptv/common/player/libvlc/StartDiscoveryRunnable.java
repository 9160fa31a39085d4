/*
 * Runnable that starts one captured RendererDiscoverer through
 * ChromecastConnector.startDiscoverer, so a single discoverer can be started at a later point.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.RendererDiscoverer;

public final class StartDiscoveryRunnable implements Runnable {
    public final ChromecastConnector connector;
    public final RendererDiscoverer discoverer;

    public StartDiscoveryRunnable(ChromecastConnector chromecastConnector, RendererDiscoverer rendererDiscoverer) {
        this.connector = chromecastConnector;
        this.discoverer = rendererDiscoverer;
    }

    @Override
    public final void run() {
        this.connector.startDiscoverer(this.discoverer);
    }
}
