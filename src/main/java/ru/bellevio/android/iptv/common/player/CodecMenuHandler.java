package ru.bellevio.android.iptv.common.player;

/**
 * Codec menu choices of the player screen go to the playback service.
 */
final class CodecMenuHandler implements MediaControllerView.CodecSelectionListener {
    final PlaybackService target;

    CodecMenuHandler(PlaybackService target) {
        this.target = target;
    }
}
