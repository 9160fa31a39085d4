package ru.bellevio.android.iptv.common;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Hands the shown AlertDialog to MoveToCategoryDialog, whose buttons exist only from then on.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final MoveToCategoryDialog target;
    private final AlertDialog alertDialog;

    public DialogShowListener(MoveToCategoryDialog target, AlertDialog alertDialog) {
        this.target = target;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        target.captureOkButton(alertDialog, dialogInterface);
    }
}
