/*
 * Asks the user to confirm stopping a recording. The positive button runs confirmStop through
 * StopRecordingListener, and by default that finishes the service through ServiceFinisher.
 * Subclasses may replace confirmStop, as RecordingOpenDialog does.
 */
package ru.bellevio.android.iptv.common.player.recording;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;

public class StopRecordDialog extends DialogFragment {

    public static final int DIALOG_ID = 0;

    protected void confirmStop() {
        // The service is stopped once PlaybackServiceConnector supplies it, not during the click
        // itself.
        PlaybackServiceConnector.observeService(
                requireActivity(), new ServiceFinisher(this));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_confirm_stop_record_title)
                .setMessage(R.string.dialog_confirm_stop_record_message)
                .setPositiveButton(R.string.record_stop, new StopRecordingListener(this))
                .setNegativeButton(R.string.button_cancel, CancelClickListener.INSTANCE)
                .create();
    }

}
