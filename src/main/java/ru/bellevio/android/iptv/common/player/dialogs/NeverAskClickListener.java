/*
 * Handles the never-ask button of the transcoding dialog. When the fragment's type, passed through
 * l0.j, equals DEFAULT_TYPE, it calls setCastTranscodingEnabled(true, true) on the app
 * preferences.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.crashlytics.h.j.l0;

import ru.bellevio.android.iptv.common.util.AppPreferences;

class NeverAskClickListener implements DialogInterface.OnClickListener {
  final TranscodingDialogFragment fragment;

  NeverAskClickListener(TranscodingDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (l0.j(TranscodingDialogFragment.getTranscodingType(fragment)) == TranscodingDialogFragment.DEFAULT_TYPE) {
      // getContext is null once the fragment is detached, and then nothing is stored.
      Context context = fragment.getContext();
      if (context != null) {
        AppPreferences.getInstance(context).setCastTranscodingEnabled(true, true);
      }
    }
  }
}
