/*
 * Stand-in for the Google Cast SDK: a media item to load on a receiver. C() is its content id,
 * D() its custom data; MediaInfo.a is its builder.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final long UNKNOWN_DURATION = -1;

    private final String contentId;
    private int streamType = STREAM_TYPE_NONE;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /** The content id (the URL that is played). */
    public String C() {
        return contentId;
    }

    /** The custom data sent with the item, or null. */
    public JSONObject D() {
        return customData;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return UNKNOWN_DURATION;
    }

    /** Builder of a MediaInfo. */
    public static class a {
        private final MediaInfo info;

        public a(String contentId) {
            info = new MediaInfo(contentId);
        }

        /** Sets the stream type. */
        public a e(int streamType) {
            info.streamType = streamType;
            return this;
        }

        /** Sets the content (MIME) type. */
        public a b(String contentType) {
            info.contentType = contentType;
            return this;
        }

        /** Sets the metadata. */
        public a d(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        /** Sets the custom data. */
        public a c(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        /** Builds the item. */
        public MediaInfo a() {
            return info;
        }
    }
}
