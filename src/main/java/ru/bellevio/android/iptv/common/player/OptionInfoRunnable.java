package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

/**
 * Shows the name of the chosen decoder over the video for a second, or nothing while the player
 * has no media to report one for.
 */
public final class OptionInfoRunnable implements Runnable {
    public final VideoActivity activity;
    public final PlayerSettings.CodecMode option;

    public OptionInfoRunnable(VideoActivity activity, PlayerSettings.CodecMode option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void run() {
        if (option == null) {
            return;
        }
        int title;
        switch (option) {
            case SOFTWARE:
                title = R.string.codec_software;
                break;
            case HARDWARE_PLUS:
                title = R.string.codec_hardware_plus;
                break;
            default:
                title = R.string.codec_hardware;
                break;
        }
        new VideoActivityStartRunnable(activity, activity.getString(title)).run();
    }
}
