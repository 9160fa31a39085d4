/*
 * Stand-in for libVLC: a media to play, by URI, with its options. The stand-in does not parse or
 * decode it; its tracks are the ones added with addTrack (none by default). An option
 * ":sout=#duplicate{dst=file{dst='PATH'},...}" makes the player copy the media's bytes to PATH.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Media extends VLCObject implements IMedia {
    private static final Pattern DUPLICATE_FILE = Pattern.compile("dst=file\\{dst='([^']*)'\\}");

    final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private volatile EventListener eventListener;
    private boolean hwDecoderEnabled;

    public Media(ILibVLC libVLC, Uri uri) {
        this.libVLC = (LibVLC) libVLC;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public synchronized void addOption(String option) {
        options.add(option);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    /** Describes a track of this media (the stand-in cannot find them by itself). */
    public synchronized void addTrack(Track track) {
        tracks.add(track);
    }

    synchronized List<Track> getTracks() {
        return new ArrayList<>(tracks);
    }

    /** The file the media is recorded to (from a duplicate-to-file sout option), or null. */
    synchronized String getRecordingPath() {
        for (String option : options) {
            if (option.startsWith(":sout=")) {
                Matcher m = DUPLICATE_FILE.matcher(option);
                if (m.find())
                    return m.group(1);
            }
        }
        return null;
    }

    /** The tracks of the media (read by the project through reflection). */
    @SuppressWarnings("unused")
    private Track[] nativeGetTracks() {
        synchronized (this) {
            return tracks.toArray(new Track[0]);
        }
    }
}
