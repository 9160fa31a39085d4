/*
 * Builds an alert with OK, never-ask and cancel buttons. Each button is handled by its own
 * listener class, and each listener rechecks the dialog type. The type comes from the "type"
 * argument, used as an index into the int array returned by l0. The title and message are set only
 * when that value, passed through l0.j, equals DEFAULT_TYPE.
 */
package ru.bellevio.android.iptv.common.player.dialogs;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.h.j.l0;

import java.util.Objects;

import ru.bellevio.android.iptv.common.player.VideoActivity;

public class TranscodingDialogFragment extends DialogFragment {
  public static final int DEFAULT_TYPE = 0;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Not cancelable, so Back and taps outside cannot close it, and the user must pick one of the
    // three buttons.
    setCancelable(false);
    VideoActivity activity = (VideoActivity) requireActivity();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if (l0.j(getTranscodingType(this)) == DEFAULT_TYPE) {
      builder.setTitle(R.string.dialog_performance_warning_title);
      builder.setMessage(R.string.dialog_performance_warning_message);
    }
    builder.setPositiveButton(android.R.string.ok, new OkClickListener(this));
    builder.setNeutralButton(R.string.ok_never_ask, new NeverAskClickListener(this));
    builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, activity));
    return builder.create();
  }

  static int getTranscodingType(TranscodingDialogFragment fragment) {
    Objects.requireNonNull(fragment);
    int[] types = l0.ru$bellevio$android$iptv$common$player$dialog$TranscodingDialogFragment$Type$s$values();
    // getInt returns 0 when "type" is absent. An index outside the array throws
    // ArrayIndexOutOfBoundsException, and a fragment created without arguments fails here because
    // getArguments returns null.
    int ordinal = fragment.getArguments().getInt("type");
    return types[ordinal];
  }
}
