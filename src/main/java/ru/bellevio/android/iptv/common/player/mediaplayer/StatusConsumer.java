/*
 * Consumer bound to one MediaPlayerEngine. Each accepted object is cast to PlayerHost and passed
 * to the engine's unbindSubscription; other types throw ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class StatusConsumer implements Consumer {
  public final MediaPlayerEngine owner;

  public StatusConsumer(MediaPlayerEngine mediaPlayerEngine) {
    this.owner = mediaPlayerEngine;
  }

  @Override // androidx.core.util.Consumer
  public final void accept(Object obj) {
    owner.unbindSubscription((PlayerHost) obj);
  }
}
