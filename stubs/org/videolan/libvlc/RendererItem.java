/*
 * Stand-in for libVLC: a renderer (e.g. a cast device) found by a RendererDiscoverer.
 */
package org.videolan.libvlc;

public class RendererItem extends VLCObject {
    public final String name;
    public final String displayName;

    RendererItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }
}
