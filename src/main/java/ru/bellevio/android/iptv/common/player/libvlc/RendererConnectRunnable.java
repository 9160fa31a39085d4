/*
 * Runnable that asks the bound ChromecastConnector to select the renderer with the captured name.
 * It passes the captured consumer along unchanged.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Consumer;

public final class RendererConnectRunnable implements Runnable {
    public final ChromecastConnector connector;
    public final Consumer consumer;
    public final String rendererName;

    public RendererConnectRunnable(ChromecastConnector chromecastConnector, Consumer consumer, String str) {
        this.connector = chromecastConnector;
        this.consumer = consumer;
        this.rendererName = str;
    }

    @Override
    public final void run() {
        this.connector.selectRenderer(this.consumer, this.rendererName);
    }
}
