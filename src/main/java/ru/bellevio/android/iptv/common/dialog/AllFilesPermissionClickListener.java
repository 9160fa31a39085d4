/*
 * Forwards the positive-button click of an AllFilesPermissionDialog to its onPositiveClick, which
 * runs the dialog's onGranted callback.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.DialogInterface;

public final class AllFilesPermissionClickListener implements android.content.DialogInterface.OnClickListener
{
    public final AllFilesPermissionDialog dialog;

    public AllFilesPermissionClickListener(AllFilesPermissionDialog allfilespermissiondialog)
    {
        dialog = allfilespermissiondialog;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialog.onPositiveClick(dialoginterface, i);
    }
}
