/*
 * Stand-in for libVLC: a reference-counted libVLC object. It starts with one reference;
 * release() drops one and the object is released when none is left.
 */
package org.videolan.libvlc;

public abstract class VLCObject {
    private int references = 1;

    synchronized boolean retain() {
        if (references <= 0)
            return false;
        references++;
        return true;
    }

    public void release() {
        synchronized (this) {
            if (references <= 0 || --references > 0)
                return;
        }
        onReleased();
    }

    public synchronized boolean isReleased() {
        return references <= 0;
    }

    /** Called once, when the last reference is dropped. */
    protected void onReleased() {
    }
}
