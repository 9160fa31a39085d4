/*
 * Stand-in for libVLC: discovers renderers on the local network. The stand-in offers one
 * discovery service, which starts but finds no renderer (there is no network device to find).
 */
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;

public class RendererDiscoverer extends VLCObject {
    private final String name;
    private volatile EventListener listener;
    private volatile boolean started;

    public RendererDiscoverer(ILibVLC libVLC, String name) {
        this.name = name;
    }

    /** The discovery services this library offers. */
    public static Description[] list(ILibVLC libVLC) {
        return new Description[]{new Description("local_network", "Local network")};
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Starts discovery; true when it runs. */
    public boolean start() {
        if (isReleased())
            return false;
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public static class Description {
        public final String name;
        public final String longName;

        Description(String name, String longName) {
            this.name = name;
            this.longName = longName;
        }
    }

    public interface EventListener {
        void onEvent(AbstractVLCEvent event);
    }

    public static class Event extends AbstractVLCEvent {
        public static final int ItemAdded = 0x502;
        public static final int ItemDeleted = 0x503;

        private final RendererItem item;

        protected Event(int type, RendererItem item) {
            super(type);
            this.item = item;
        }

        public RendererItem getItem() {
            return item;
        }
    }
}
