/*
 * Reports the current audio choice as a PlaybackController.TrackList. The list holds the names of
 * the filtered audio tracks and the position of the one the player is using. Once the player has
 * been released, it holds an empty list and -1.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Supplier;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.MediaPlayer;

import ru.bellevio.android.iptv.common.player.PlaybackController;

/**
 * Implements supplier for audio track list.
 */
public final class AudioTrackSupplier implements Supplier {
    public final MediaPlayer player;

    public AudioTrackSupplier(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final Object get() {
        MediaPlayer player = this.player;
        ArrayList names = new ArrayList();
        // Stays -1 when no filtered track's id equals the player's current track id, for example
        // when the current id belongs to the dropped "Disable" entry.
        int selectedIndex = -1;
        if (!player.isReleased()) {
            int audioTrack = player.getAudioTrack();
            List<MediaPlayer.TrackDescription> filteredTracks = AudioTrackFilter.filterAudioTracks(player);
            for (int index = 0; index < filteredTracks.size(); index++) {
                MediaPlayer.TrackDescription trackDescription = filteredTracks.get(index);
                names.add(trackDescription.name);
                // The index counts positions in the filtered list, so it lines up with the names
                // list rather than with the player's raw track array.
                if (trackDescription.id == audioTrack) {
                    selectedIndex = index;
                }
            }
        }
        return new PlaybackController.TrackList(names, selectedIndex);
    }
}
