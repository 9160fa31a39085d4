/*
 * Singleton Consumer that takes the player host as a VideoActivity. On its UI thread it runs an
 * ActivityRunnable wrapping a ChannelSelectRunnable built with CodecMode.HARDWARE.
 * CastPlayer.loadMedia passes INSTANCE to runWithCallback.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import androidx.core.util.Consumer;

import java.util.Objects;

import ru.bellevio.android.iptv.common.player.ActivityRunnable;
import ru.bellevio.android.iptv.common.player.ChannelSelectRunnable;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class HardwareDecodeConsumer implements Consumer {
    public static final HardwareDecodeConsumer INSTANCE = new HardwareDecodeConsumer();

    private HardwareDecodeConsumer() {}

    @Override
    public final void accept(Object arg) {
        PlayerHost host = (PlayerHost) arg;
        // An argument of any other class throws ClassCastException here, while null passes both
        // casts and then fails at requireNonNull.
        VideoActivity activity = (VideoActivity) host;
        Objects.requireNonNull(activity);
        PlayerSettings.CodecMode mode = PlayerSettings.CodecMode.HARDWARE;
        ChannelSelectRunnable channel = new ChannelSelectRunnable(activity, mode);
        ActivityRunnable activityRunnable = new ActivityRunnable(activity, channel);
        activity.runOnUiThread(activityRunnable);
    }
}
