/*
 * On accept, calls notifyVisualPlaying on the wrapped VisualStartConsumer.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class ReadyConsumer implements Consumer {
  public final MediaPlayerEngine.VisualStartConsumer owner;

  public ReadyConsumer(MediaPlayerEngine.VisualStartConsumer visualStartConsumer) {
    this.owner = visualStartConsumer;
  }

  @Override
  public final void accept(Object obj) {
    MediaPlayerEngine.VisualStartConsumer owner = this.owner;
    // The host is cast but not otherwise used, so a non-PlayerHost argument still throws
    // ClassCastException.
    PlayerHost playerHost = (PlayerHost) obj;
    owner.notifyVisualPlaying();
  }
}
