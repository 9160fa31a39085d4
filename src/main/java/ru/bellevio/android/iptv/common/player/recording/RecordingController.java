/*
 * Listens for player events about recording and writes them to the channel database. On recording
 * start it stores the current command, and saves a recording entry with its file path when the
 * command has a start time. On recording stop it updates the stored channel's access time and
 * clears the command.
 */
package ru.bellevio.android.iptv.common.player.recording;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

/**
 * Controller that listens to recording events and stores recordings.
 */

public class RecordingController implements PlayerEventListener {

    /**
     * Set on every start event, even to null. It is cleared only when a stop event finds a value.
     */
    private PlayCommand pendingRecording;
    private final PlaybackService service;

    public RecordingController(final PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // Cases are ordinals of PlayerEvent
        switch (event.ordinal()) {

            case 16:
                // Recording started
                final PlayCommand command = service.getCurrentCommand();
                pendingRecording = command;
                if (command != null) {
                    final ChannelOptions options = command.getChannelOptions();
                    final Long startTime = command.getRecordingStartTime();
                    // A command without a start time is still kept as pending but is not saved.
                    // RecordingFiles also needs that start time to build a file name.
                    if (startTime != null) {
                        final ChannelDbHelper channelDbHelper = new ChannelDbHelper(service);
                        final PlaybackService service = this.service;
                        // The saved location is a file URI built from the same path the recording
                        // file name is made from.
                        channelDbHelper.addRecordingAsync(options, startTime, "file://" + RecordingFiles.buildRecordingPath(service, command));
                    }
                }
            break;
            case 17:
                // Recording stopped
                final PlayCommand recording = pendingRecording;
                if (recording != null) {
                    final ChannelOptions options = recording.getChannelOptions();
                    // Only the access time is updated, using the wall-clock time at the stop
                    // event.
                    new ChannelDbHelper(service).updateAccessTime(options, System.currentTimeMillis());
                    pendingRecording = null;
                }
                break;
        }
    }

}
