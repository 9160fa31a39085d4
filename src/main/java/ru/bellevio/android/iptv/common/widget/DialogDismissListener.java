/*
 * Passes a dialog's dismissal to LockedCategoriesDialogFragment.onDialogDismissed, which closes
 * the cursor the dialog's list was reading from.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final LockedCategoriesDialogFragment fragment;

    public DialogDismissListener(LockedCategoriesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.onDialogDismissed(dialog);
    }
}
