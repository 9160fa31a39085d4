/*
 * Forwards the update dialog's positive-button click to UpdateDialogFragment.onInstallClick, which
 * saves the checkbox choice and starts installing the downloaded package.
 */
package ru.bellevio.android.iptv.common.updates;

import android.content.DialogInterface;

public final class InstallClickListener implements DialogInterface.OnClickListener {
    public final UpdateDialogFragment dialog;

    public InstallClickListener(UpdateDialogFragment updateDialogFragment) {
        dialog = updateDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.onInstallClick(dialog, which);
    }
}
