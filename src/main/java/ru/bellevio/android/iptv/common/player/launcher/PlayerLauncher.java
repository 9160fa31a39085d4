package ru.bellevio.android.iptv.common.player.launcher;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * Starts the application's video activity for a command: the stream URI as data and the channel
 * options as extras (PlayCommand.writeToIntent), read back by PlayCommand.parseIntent.
 */
public final class PlayerLauncher {
    public static final PlayerLauncher INSTANCE = new PlayerLauncher();

    private PlayerLauncher() {
    }

    public static void launch(FragmentActivity activity, PlayCommand command) {
        Intent intent = new Intent(activity, IptvApplication.get(activity).getVideoActivityClass());
        command.writeToIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * While casting, the video activity shows the remote playback and its controls.
     */
    public static void showExpandedControls(FragmentActivity activity, PlayCommand command) {
        launch(activity, command);
    }
}
