/*
 * Stand-in for libVLC (org.videolan.libvlc; the real library needs native code that cannot load
 * on a JVM): base of the events a libVLC object reports; type is the event code.
 */
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;

    protected AbstractVLCEvent(int type) {
        this.type = type;
    }
}
