/*
 * Relays each MediaPlayer timed-text callback, with its player and text unchanged, to the owning
 * engine's onTimedText, which handles the subtitle text.
 */
package ru.bellevio.android.iptv.common.player.mediaplayer;

import android.media.MediaPlayer;
import android.media.TimedText;

public final class TimedTextListener implements MediaPlayer.OnTimedTextListener {
  public final MediaPlayerEngine owner;

  public TimedTextListener(MediaPlayerEngine mediaPlayerEngine) {
    this.owner = mediaPlayerEngine;
  }

  @Override
  public final void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
    MediaPlayerEngine engine = this.owner;
    engine.onTimedText(mediaPlayer, timedText);
  }
}
