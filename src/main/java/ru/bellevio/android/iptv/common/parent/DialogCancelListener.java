/*
 * Adapter that forwards a dialog's cancel event to the owning BasePinCodeDialogFragment's
 * onDialogCancelled, passing the same dialog.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final BasePinCodeDialogFragment owner;

    public DialogCancelListener(BasePinCodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.onDialogCancelled(dialog);
    }
}
