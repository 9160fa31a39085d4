/*
 * Builds a new list of a player's audio track descriptions and drops any entry named "Disable",
 * ignoring case. AudioTrackSupplier indexes into this filtered list, so its positions can differ
 * from the player's raw track array.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.MediaPlayer;

/**
 * Lists the audio tracks of a player, leaving out the "Disable" entry.
 */
final class AudioTrackFilter {

    @NonNull
    static List filterAudioTracks(MediaPlayer player) {
        MediaPlayer.TrackDescription[] tracks = player.getAudioTracks();

        ArrayList trackDescriptions = new ArrayList<>();

        // A null track array yields an empty list rather than null, which keeps the @NonNull
        // promise.
        if (tracks != null) {
            for (MediaPlayer.TrackDescription track : tracks) {
                // A track with a null name is kept, because equalsIgnoreCase returns false for
                // null.
                if (!"Disable".equalsIgnoreCase(track.name)) {
                    trackDescriptions.add(track);
                }
            }
        }

        return trackDescriptions;
    }
}
