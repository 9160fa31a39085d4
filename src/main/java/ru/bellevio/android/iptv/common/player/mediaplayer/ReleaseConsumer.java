/*
 * Consumer bound to one MediaPlayerEngine. Each accepted object is cast to PlayerHost and handed
 * to the engine's clearSubtitles, so any other argument type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;

public final class ReleaseConsumer implements Consumer {
  public final MediaPlayerEngine owner;

  public ReleaseConsumer(MediaPlayerEngine mediaPlayerEngine) {
    this.owner = mediaPlayerEngine;
  }

  @Override
  public final void accept(Object obj) {
    MediaPlayerEngine engine = this.owner;
    engine.clearSubtitles((PlayerHost) obj);
  }
}
