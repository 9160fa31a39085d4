/*
 * Lists player events; some carry a nonzero value that EventDispatcher adopts as the media state,
 * while the rest keep 0 and leave that state unchanged.
 */
package ru.bellevio.android.iptv.common.player.events;

public enum PlayerEvent {
    AudioOutputAttached,
    SubtitleOutputAttached,
    VideoOutputSelected,

    /**
     * Several events share a value, so MediaChanged arriving after Opening leaves the state as it
     * is.
     */
    Opening(3),
    Playing(4),
    Paused(5),
    Stopped(1),
    MediaChanged(3),
    Buffering(3),
    Error(2),
    ChromecastError(2),
    VisualStarted(6),
    VisualPlaying(6),

    SeekableChanged,
    LengthChanged,

    RecordingPending,
    RecordingStarted,
    RecordingStopped,
    EndReached(1),

    ChromecastSessionStart,
    ChromecastSessionEnd,

    SeekStart,
    SeekEnd;

    private final int value;

    PlayerEvent() {
        this.value = 0;
    }

    PlayerEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
