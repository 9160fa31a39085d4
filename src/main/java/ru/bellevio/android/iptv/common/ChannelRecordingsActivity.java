/*
 * Hosts ChannelsFragment with the channel's name as title and plays a picked entry through
 * PlayerLauncher. As a ChannelPlayer it supplies only the dialog manager and playChannel, leaving
 * every other member to the interface defaults. The dialog manager is paused and resumed along
 * with the activity.
 */
package ru.bellevio.android.iptv.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Recordings of one channel (extras channel_name, channel_url), newest first; a tap plays one.
 */
public class ChannelRecordingsActivity extends BaseSinglePaneActivity implements ChannelPlayer {

    /**
     * One manager for the activity's lifetime, handed to the lists through getDialogManager.
     */
    private final DeferredDialogManager dialogManager = new DeferredDialogManager(getSupportFragmentManager());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("channel_name");
        // Without the extra the activity keeps its default title.
        if (name != null)
            setTitle(name);
    }

    @Override
    protected Fragment onCreateFragment() {
        return new ChannelsFragment();
    }

    @Override
    public DeferredDialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public void playChannel(PlayCommand command) {
        PlayerLauncher.INSTANCE.launch(this, command);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogManager.onPause();
    }

    @Override
    protected void onResume() {
        dialogManager.onResume();
        super.onResume();
    }
}
