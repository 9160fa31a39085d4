/*
 * Stand-in for the Google Cast SDK: a session with a cast device; s() is its media client.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class CastSession extends Session {
    CastSession(String sessionId) {
        super(sessionId);
    }

    /** The media client of the session, null once it has ended. */
    public abstract RemoteMediaClient s();
}
