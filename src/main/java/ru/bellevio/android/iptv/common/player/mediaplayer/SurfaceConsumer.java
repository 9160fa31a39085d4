/*
 * Casts each accepted object to SurfaceView and hands it to the owning engine's setSurfaceView;
 * other types throw ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.view.SurfaceView;

import androidx.core.util.Consumer;

public final class SurfaceConsumer implements Consumer {
  public final MediaPlayerEngine owner;

  public SurfaceConsumer(MediaPlayerEngine engine) {
    this.owner = engine;
  }

  @Override
  public void accept(Object obj) {
    owner.setSurfaceView((SurfaceView) obj);
  }
}
