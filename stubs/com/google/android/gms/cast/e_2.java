/*
 * Stand-in for the Google Cast SDK (obfuscated com.google.android.gms.cast.e_2, the load options
 * of a media item): whether playback starts at once and where. e_2.a is its builder.
 */
package com.google.android.gms.cast;

public class e_2 {
    private boolean autoplay = true;
    private long playPosition;

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    /** Builder of the load options. */
    public static class a {
        private final e_2 options = new e_2();

        /** Sets the start position in milliseconds. */
        public a c(Long playPosition) {
            options.playPosition = playPosition != null ? playPosition : 0;
            return this;
        }

        /** Sets whether playback starts at once. */
        public a b(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public e_2 a() {
            return options;
        }
    }
}
