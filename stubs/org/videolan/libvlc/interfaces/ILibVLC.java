/*
 * Stand-in for libVLC: the library instance that players and media are made with.
 */
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
    void release();
}
