package ru.bellevio.android.iptv.common.player.external;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * With the "use external player" preference on, a stream goes to the chosen video player
 * (preference steaming_player, a package name; none means the system chooser) instead of the
 * internal one.
 */
public final class PlaybackFallback {
    private PlaybackFallback() {
    }

    /**
     * Returns true when the stream was handed to an external player.
     */
    public static boolean tryFallback(Activity activity, PlayCommand command) {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        if (!preferences.isUseExternalPlayer())
            return false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(command.getUri(), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, command.getChannelOptions().getName());
        String player = preferences.getStreamingPlayer();
        if (player != null)
            intent.setPackage(player);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        activity.finish();
        return true;
    }
}
