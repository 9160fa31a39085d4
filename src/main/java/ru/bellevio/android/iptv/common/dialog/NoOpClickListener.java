/*
 * Shared stateless click listener for buttons that need no action: onClick changes nothing outside
 * itself.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.DialogInterface;

public final class NoOpClickListener implements android.content.DialogInterface.OnClickListener
{
    public static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener()
    {
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        i = AllFilesPermissionDialog.DEFAULT_RESULT;
    }

}
