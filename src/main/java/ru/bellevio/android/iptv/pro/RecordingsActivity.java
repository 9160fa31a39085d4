/*
 * Recordings screen that reuses the channels layout, logs an analytics page message, plays
 * recordings by launching the player directly, and opens the schedule for a channel.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import android.os.Bundle;

import ru.bellevio.android.iptv.common.BaseRecordingsActivity;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public class RecordingsActivity extends BaseRecordingsActivity {

    @Override
    protected void playRecording(PlayCommand command) {
        PlayerLauncher.INSTANCE.launch(this, command);
    }

    @Override
    public void openSchedule(long channelId, int _ignored, String channelName, boolean needLoadPlaylist) {
        ScheduleActivity.start(this, channelName, getPlaylistId(), channelId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskQueue.getInstance().queueMessage("/Category");
    }
}
