/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.c_2, the cast
 * session as the project's cast service sees it): r() is the device, s() the media client.
 * This is the class of every session the stand-in starts.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.d_2;

public class c_2 extends CastSession {
    private final CastDevice device;
    private d_2 remoteMediaClient;

    c_2(String sessionId, CastDevice device) {
        super(sessionId);
        this.device = device;
    }

    /** The device of this session. */
    public CastDevice r() {
        return device;
    }

    @Override
    public d_2 s() {
        return remoteMediaClient;
    }

    void start() {
        remoteMediaClient = new d_2();
        setConnected(true);
    }

    void end() {
        setConnected(false);
        if (remoteMediaClient != null)
            remoteMediaClient.endSession();
        remoteMediaClient = null;
    }
}
