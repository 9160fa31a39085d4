/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.framework.media.d_2,
 * the media client as the project's cast service sees it): j() media info, k() the queue,
 * m() player state, v(info, options) loads an item. d_2.a is its status callback, d_2.c_2 the
 * result of a request (r() its status). This is the class of every media client of the stand-in.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.e_2;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class d_2 extends RemoteMediaClient {
    public d_2() {
    }

    /** The loaded item, or null. */
    public MediaInfo j() {
        return getMediaInfo();
    }

    /** The media queue. */
    public b_2 k() {
        return queue;
    }

    /** The player state. */
    public int m() {
        return getPlayerState();
    }

    /** Loads an item; it plays at once unless the options say otherwise. */
    public PendingResult v(MediaInfo info, e_2 options) {
        return load(info, options);
    }

    public abstract static class a extends RemoteMediaClient.Callback {
    }

    public interface c_2 extends RemoteMediaClient.MediaChannelResult, com.google.android.gms.common.api.h {
        Status r();
    }

    static final class Result implements c_2 {
        private final Status status;

        Result(Status status) {
            this.status = status;
        }

        @Override
        public Status r() {
            return status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
