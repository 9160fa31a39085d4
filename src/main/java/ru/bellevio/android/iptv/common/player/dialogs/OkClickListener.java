/*
 * Handles the OK button of the transcoding dialog. When the fragment's type, passed through l0.j,
 * equals DEFAULT_TYPE and a context is still available, it calls setCastTranscodingEnabled(true,
 * false) on the app preferences, unlike the never-ask button, which passes true.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.crashlytics.h.j.l0;

import ru.bellevio.android.iptv.common.util.AppPreferences;

class OkClickListener implements DialogInterface.OnClickListener {
  final TranscodingDialogFragment fragment;

  OkClickListener(TranscodingDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (l0.j(TranscodingDialogFragment.getTranscodingType(fragment)) == TranscodingDialogFragment.DEFAULT_TYPE) {
      Context context = fragment.getContext();
      if (context != null) {
        AppPreferences.getInstance(context).setCastTranscodingEnabled(true, false);
      }
    }
  }
}
