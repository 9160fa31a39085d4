/*
 * Stand-in for libVLC: a media (what a player plays) and the elementary-stream tracks it holds.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void setEventListener(EventListener listener);

    /** Drops one reference; the media is released when none is left. */
    void release();

    interface EventListener {
        void onEvent(AbstractVLCEvent event);
    }

    /** An elementary stream of a media. */
    abstract class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        /**
         * libVLC's Track also carries codec, bitrate, profile and level fields, which this stub
         * leaves out.
         */
        public final int type;
        public final int id;
        public final String language;
        public final String description;

        protected Track(int type, int id, String language, String description) {
            this.type = type;
            this.id = id;
            this.language = language;
            this.description = description;
        }
    }

    class AudioTrack extends Track {
        public AudioTrack(int id, String language, String description) {
            super(Track.Type.Audio, id, language, description);
        }
    }

    class SubtitleTrack extends Track {
        public SubtitleTrack(int id, String language, String description) {
            super(Track.Type.Text, id, language, description);
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        /**
         * libVLC's VideoTrack also has frame-rate fields that this stub omits.
         */
        public final int orientation;

        public VideoTrack(int id, int width, int height, int sarNum, int sarDen, int orientation) {
            super(Track.Type.Video, id, null, null);
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }
}
