/*
 * Handles the cancel button of the transcoding dialog. When the fragment's transcoding type,
 * passed through l0.j, equals DEFAULT_TYPE, it calls stopThen with a no-op runnable on the
 * playback service's player and finishes the video activity.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import android.content.DialogInterface;

import com.google.firebase.crashlytics.h.j.l0;

import ru.bellevio.android.iptv.common.player.NoOpRunnable;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.VideoActivity;

class CancelClickListener implements DialogInterface.OnClickListener {
  final TranscodingDialogFragment fragment;
  final VideoActivity activity;

  CancelClickListener(TranscodingDialogFragment fragment, VideoActivity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // For any other type the click does nothing beyond the alert dialog's own dismissal, and the
    // activity keeps running.
    if (l0.j(TranscodingDialogFragment.getTranscodingType(fragment)) == TranscodingDialogFragment.DEFAULT_TYPE) {
      // getService may return null, and then only the activity is finished.
      PlaybackService playbackService = PlaybackServiceConnector.getService();
      if (playbackService != null) {
        playbackService.requirePlayer().stopThen(NoOpRunnable.INSTANCE);
      }
      activity.finish();
    }
  }
}
