/*
 * Adapter that forwards every click on a dialog button, whichever button it was, to the owner's
 * onNegativeClick with the same dialog and which value.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final BasePinCodeDialogFragment owner;

    public DialogClickListener(BasePinCodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.onNegativeClick(dialog, which);
    }
}
