/*
 * Holds one fixed integer and, on accept, casts its argument to VideoActivity and passes that
 * integer to showVolume.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.VideoActivity;

public final class ActivityPositionConsumer implements Consumer {
  public final int position;

  public ActivityPositionConsumer(int i) {
    this.position = i;
  }

  @Override
  public final void accept(Object obj) {
    ((VideoActivity) obj).showVolume(position);
  }
}
