/*
 * Confirmation dialog shown before recording starts. The positive button goes through
 * StartRecordingListener to onConfirm. That saves the "not show again" checkbox as the
 * always-allow-record preference, then asks PlaybackServiceConnector to start recording with
 * ServiceStopper. Cancel does nothing.
 */
package ru.bellevio.android.iptv.common.player.recording;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class StartRecordDialog extends DialogFragment {

    public static final int DIALOG_ID = 0;
    private CheckBox notShowAgain;

    /**
     * Needs onCreateDialog to have run first, since that is where the checkbox field is set. The
     * preference is written before recording is requested.
     */
    public void onConfirm(DialogInterface dialog, int whichButton) {
        final FragmentActivity activity = getActivity();
        AppPreferences.getInstance(activity).setAlwaysAllowRecord(notShowAgain.isChecked());
        PlaybackServiceConnector.observeService(activity, ServiceStopper.INSTANCE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recording_start, null);
        // The checkbox is kept so onConfirm can read its state when the dialog is confirmed.
        notShowAgain = view.findViewById(R.id.not_show_again);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_record_title)
                .setView(view)
                .setPositiveButton(R.string.button_ok,
                        new StartRecordingListener(this))
                .setNegativeButton(R.string.button_cancel,
                        NoOpClickListener.INSTANCE)
                .create();
    }

}
