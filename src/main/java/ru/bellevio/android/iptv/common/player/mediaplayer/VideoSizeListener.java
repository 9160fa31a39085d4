/*
 * Copies the MediaPlayer's reported video size into the inherited BasePlayer size fields and asks
 * for a layout update once both dimensions are known.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.media.MediaPlayer;

import ru.bellevio.android.iptv.common.player.BasePlayer;

public class VideoSizeListener extends BasePlayer implements MediaPlayer.OnVideoSizeChangedListener {
    VideoSizeListener(MediaPlayerEngine engine) {
        super(engine);
    }

  @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
  public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    // Sizes are read from the player, not the callback arguments, and each is written to both the
    // current and the source field.
    videoWidth = sourceWidth = mediaPlayer.getVideoWidth();
    videoHeight = sourceHeight = mediaPlayer.getVideoHeight();

    // A zero dimension means the size is not known yet, so the layout is left unchanged.
    if (videoWidth != 0 && videoHeight != 0) {
      updateLayout(true);
    }
  }
}
