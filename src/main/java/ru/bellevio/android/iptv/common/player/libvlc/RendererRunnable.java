/*
 * Runnable that calls startDiscoverers on the bound ChromecastConnector each time it runs.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

public final class RendererRunnable implements Runnable {
    public final ChromecastConnector connector;

    public RendererRunnable(ChromecastConnector chromecastConnector) {
        this.connector = chromecastConnector;
    }

    @Override
    public final void run() {
        this.connector.startDiscoverers();
    }
}
