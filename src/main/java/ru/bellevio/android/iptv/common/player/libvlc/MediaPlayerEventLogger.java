/*
 * Turns libVLC media-player events into readable names. A static SparseArray maps event codes to
 * labels, and onEvent skips time, position and buffering updates, looks up the label, and for
 * ESSelected appends the kind of stream selected.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.util.SparseArray;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IMedia;

class MediaPlayerEventLogger implements MediaPlayer.EventListener {

    /**
     * Static and filled in the constructor, so each new logger writes the same entries again into
     * one map shared by all instances.
     */
    private static SparseArray EVENT_NAMES = new SparseArray<>();

    MediaPlayerEventLogger() {
        EVENT_NAMES.put(MediaPlayer.Event.MediaChanged, "MediaChanged");
        EVENT_NAMES.put(MediaPlayer.Event.Opening, "Opening");
        EVENT_NAMES.put(MediaPlayer.Event.Buffering, "Buffering");
        EVENT_NAMES.put(MediaPlayer.Event.Playing, "Playing");
        EVENT_NAMES.put(MediaPlayer.Event.Paused, "Paused");
        EVENT_NAMES.put(MediaPlayer.Event.Stopped, "Stopped");
        EVENT_NAMES.put(MediaPlayer.Event.EndReached, "EndReached");
        EVENT_NAMES.put(MediaPlayer.Event.EncounteredError, "EncounteredError");
        EVENT_NAMES.put(MediaPlayer.Event.TimeChanged, "TimeChanged");
        EVENT_NAMES.put(MediaPlayer.Event.PositionChanged, "PositionChanged");
        EVENT_NAMES.put(MediaPlayer.Event.SeekableChanged, "SeekableChanged");
        EVENT_NAMES.put(MediaPlayer.Event.PausableChanged, "PausableChanged");
        EVENT_NAMES.put(MediaPlayer.Event.LengthChanged, "LengthChanged");
        EVENT_NAMES.put(MediaPlayer.Event.Vout, "Vout");
        EVENT_NAMES.put(MediaPlayer.Event.ESAdded, "ESAdded");
        EVENT_NAMES.put(MediaPlayer.Event.ESDeleted, "ESDeleted");
        EVENT_NAMES.put(MediaPlayer.Event.ESSelected, "ESSelected");
        EVENT_NAMES.put(286, "RecordChanged");
    }

    @Override
    public void onEvent(AbstractVLCEvent abstractVLCEvent) {
        // The cast requires the listener to be attached to a MediaPlayer; any other event type
        // throws ClassCastException.
        MediaPlayer.Event event = (MediaPlayer.Event) abstractVLCEvent;

        // Time, position and buffering events return here before any name is built.
        if (MediaPlayer.Event.TimeChanged == event.type) return;
        if (MediaPlayer.Event.PositionChanged == event.type) return;
        if (MediaPlayer.Event.Buffering == event.type) return;

        String name = (String) EVENT_NAMES.get(event.type);
        // A code missing from the map is named by its number, for example unknown (1234).
        if (name == null) name = "unknown (" + event.type + ")";
        if (MediaPlayer.Event.ESSelected == event.type) {
            // Audio, video, text and unknown stream kinds extend the name, as in ESSelected audio;
            // any other kind returns at once.
            switch (event.getEsChangedType()) {

                case IMedia.Track.Type.Unknown:
                    name += " unknown";
                    break;
                case IMedia.Track.Type.Audio:
                    name += " audio";
                    break;
                case IMedia.Track.Type.Video:
                    name += " video";
                    break;
                case IMedia.Track.Type.Text:
                    name += " text";
                    break;
                default:
                    return;
            }
        }
    }
}
