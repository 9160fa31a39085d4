/*
 * Pairs an engine with one set of start parameters so playback can be opened once a PlayerHost is
 * supplied. accept casts its argument to PlayerHost and calls openWithParams with the stored
 * parameters and that host.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerHost;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;

public final class StartPlaybackConsumer implements Consumer {
  public final MediaPlayerEngine owner;
  /**
   * Fixed at construction, so every accept opens playback with the same parameters.
   */
  public final PlayerStartParams params;

  public StartPlaybackConsumer(MediaPlayerEngine mediaPlayerEngine, PlayerStartParams playerStartParams) {
    this.owner = mediaPlayerEngine;
    this.params = playerStartParams;
  }

  @Override // androidx.core.util.Consumer
  public final void accept(Object obj) {
    PlayerStartParams playerStartParams = this.params;
    MediaPlayerEngine engine = this.owner;
    PlayerHost host = (PlayerHost) obj;
    engine.openWithParams(playerStartParams, host);
  }
}
