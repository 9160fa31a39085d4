/*
 * Holds one playback's settings: two codec modes, with the chromecast flag choosing which one is
 * read or written, plus aspect ratio, scale, and audio and subtitle track indices. The two nested
 * enums each pair a constant with a fixed integer, and fromValue maps such an integer back to its
 * constant. This lets writeTo flatten every field into a Bundle of ints that can later be turned
 * back into the same settings.
 */
package ru.bellevio.android.iptv.common.player.playback;

import OnlineTV.iptv.R;

import android.content.Context;
import android.os.Bundle;

public class PlayerSettings {

    /**
     * Codec read and written when getCodec or setCodec is called with chromecast set to false.
     */
    private CodecMode codec;
    /**
     * Codec used when the chromecast flag is true; like codec, it must be non-null before writeTo,
     * which calls getValue on it.
     */
    private CodecMode chromecastCodec;

    private AspectRatio aspectRatio;
    private int scale;
    private int audioTrack;
    private int subtitlesTrack;

    public PlayerSettings(CodecMode codec, CodecMode chromecastCodec, AspectRatio aspectRatio, int scale, int audioTrack, int subtitlesTrack) {
        this.codec = codec;
        this.chromecastCodec = chromecastCodec;
        this.aspectRatio = aspectRatio;
        this.scale = scale;
        this.audioTrack = audioTrack;
        this.subtitlesTrack = subtitlesTrack;
    }

    public enum CodecMode {
        /**
         * writeTo stores these integers, not the ordinals, and fromValue matches them, so each
         * must stay unique and unchanged for stored bundles to restore correctly.
         */
        AUTO(0), HARDWARE(1), HARDWARE_PLUS(2), SOFTWARE(3);
        private int value;

        CodecMode(int value) {
            this.value = value;
        }

        /**
         * A linear scan over the constants that returns null for an integer no constant carries,
         * e.g. fromValue(4), so callers must handle null.
         */
        public static CodecMode fromValue(int value) {
            for (int i = 0; i < values().length; ++i) {
                if (values()[i].value == value)
                    return values()[i];
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getSubtitlesTrack() {
        return subtitlesTrack;
    }

    public void setSubtitlesTrack(int subtitlesTrack) {
        this.subtitlesTrack = subtitlesTrack;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public CodecMode getCodec(boolean chromecast) {
        return chromecast ? chromecastCodec : codec;
    }

    /**
     * Writes only the slot picked by the flag; the other codec keeps its value.
     */
    public void setCodec(CodecMode codec, boolean chromecast) {
        if (chromecast) {
            chromecastCodec = codec;
        } else {
            this.codec = codec;
        }
    }

    public enum AspectRatio {
        BEST_FIT(0, R.string.aspect_ratio_best_fit),
        SURFACE_16_9(1, R.string.aspect_ratio_16_9),
        SURFACE_4_3(2, R.string.aspect_ratio_4_3),
        /**
         * Each label is a string resource id that is resolved only in getLabel, through the given
         * Context, so the text follows that context's configuration.
         */
        CROP(3, R.string.aspect_ratio_crop);

        private int value;
        private int labelRes;

        AspectRatio(int value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        /**
         * Same lookup as CodecMode.fromValue: an unknown integer such as 7 yields null.
         */
        public static AspectRatio fromValue(int value) {
            for (int i = 0; i < values().length; ++i) {
                if (values()[i].value == value)
                    return values()[i];
            }
            return null;
        }

        public String getLabel(Context context) {
            return context.getString(labelRes);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Fills the given Bundle under fixed keys and returns the same instance so the call can be
     * chained. codec, chromecastCodec and aspectRatio must be non-null, because getValue is called
     * on each.
     */
    Bundle writeTo(Bundle b) {
        b.putInt("codec", codec.getValue());
        b.putInt("chromecast_codec", chromecastCodec.getValue());
        b.putInt("aspect_ratio", aspectRatio.getValue());
        b.putInt("scale", scale);
        b.putInt("audio_track", audioTrack);
        b.putInt("subtitles_track", subtitlesTrack);
        return b;
    }
}
