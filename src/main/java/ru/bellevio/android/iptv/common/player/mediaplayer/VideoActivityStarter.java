/*
 * Stateless shared consumer that takes a PlayerHost, builds a ChannelSelectRunnable with hardware
 * codec mode, and runs it, wrapped in an ActivityRunnable, on that activity's UI thread.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.ActivityRunnable;
import ru.bellevio.android.iptv.common.player.ChannelSelectRunnable;
import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;

public final class VideoActivityStarter implements Consumer {
  public static final VideoActivityStarter instance = new VideoActivityStarter();
  private VideoActivityStarter() {
  }

  @Override // androidx.core.util.Consumer
  public final void accept(Object obj) {
    PlayerHost host = (PlayerHost) obj;
    // The host must really be a VideoActivity; any other PlayerHost implementation throws
    // ClassCastException here.
    VideoActivity videoActivity = (VideoActivity) host;
    ChannelSelectRunnable channelSelect = new ChannelSelectRunnable(videoActivity, PlayerSettings.CodecMode.HARDWARE);
    // runOnUiThread runs the wrapper at once when called on the UI thread and otherwise queues it.
    videoActivity.runOnUiThread(new ActivityRunnable(videoActivity, channelSelect));
  }
}
