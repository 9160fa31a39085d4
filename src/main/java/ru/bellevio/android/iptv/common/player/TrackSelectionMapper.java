/*
 * Maps a selected track item to the audio track list the player returns for group -1 and the
 * item's index.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

import ru.bellevio.android.iptv.common.util.observable.ObservableValue;

public final class TrackSelectionMapper implements Function<PlaybackController.TrackItem, ObservableValue> {
    public final PlaybackController player;

    public TrackSelectionMapper(PlaybackController player) {
        this.player = player;
    }

    @Override
    public ObservableValue apply(PlaybackController.TrackItem ti) {
        return player.getAudioTracks(-1, ti.index);
    }
}
