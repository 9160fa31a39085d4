/*
 * Positive-button listener for the start-recording dialog. It passes the click, with its dialog
 * and button, on to the dialog's onConfirm.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.DialogInterface;

public final class StartRecordingListener implements DialogInterface.OnClickListener {


    public final StartRecordDialog dialog;

    public StartRecordingListener(final StartRecordDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.onConfirm(dialogInterface, i);
    }

}
