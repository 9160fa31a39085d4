/*
 * Routes the OK button of a RenameDialog to its onRenameConfirmed, which reports the new name to
 * the registered RenameCallback.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.DialogInterface;

public final class RenameClickListener implements android.content.DialogInterface.OnClickListener {
    public final RenameDialog dialog;

    public RenameClickListener(RenameDialog renamedialog) {
        dialog = renamedialog;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        dialog.onRenameConfirmed(dialoginterface, i);
    }
}
