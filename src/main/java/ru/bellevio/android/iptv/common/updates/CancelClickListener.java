/*
 * Forwards the update dialog's negative-button click to UpdateDialogFragment.onCancelClick,
 * passing the clicked dialog and button index unchanged.
 */
package ru.bellevio.android.iptv.common.updates;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment dialog;

    public CancelClickListener(UpdateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.onCancelClick(dialog, which);
    }
}
