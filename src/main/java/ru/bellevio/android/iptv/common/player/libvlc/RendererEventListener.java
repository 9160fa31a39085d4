/*
 * Forwards every renderer-discoverer event to ChromecastConnector.onRendererEvent after narrowing
 * it to RendererDiscoverer.Event. An event of any other type fails the cast.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

public final class RendererEventListener implements RendererDiscoverer.EventListener {
    public final ChromecastConnector connector;

    public RendererEventListener(ChromecastConnector chromecastConnector) {
        this.connector = chromecastConnector;
    }

    @Override
    public final void onEvent(AbstractVLCEvent abstractVLCEvent) {
        this.connector.onRendererEvent((RendererDiscoverer.Event) abstractVLCEvent);
    }
}
