/*
 * Forwards the dialog's show event to EpgSourceDialog.onShowDialog, handing over both the
 * AlertDialog captured at construction and the DialogInterface that the show callback receives.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EpgSourceDialog dialog;
    public final AlertDialog alertDialog;

    public DialogShowListener(EpgSourceDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.onShowDialog(alertDialog, dialogInterface);
    }
}
