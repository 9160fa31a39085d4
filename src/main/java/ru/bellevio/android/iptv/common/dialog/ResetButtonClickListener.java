/*
 * Routes the neutral Reset button of an EditTextWithResetDialog to onNeutralClick, which sets the
 * preference back to its default value.
 */
package ru.bellevio.android.iptv.common.dialog;

import android.content.DialogInterface;

// Referenced classes of package ru.bellevio.android.iptv.common.dialog:
//            EditTextWithResetDialog

public final class ResetButtonClickListener
    implements android.content.DialogInterface.OnClickListener
{

    /**
     * The dialog that receives the click; it is set once in the constructor.
     */
    public final EditTextWithResetDialog dialog;

    public ResetButtonClickListener(EditTextWithResetDialog edittextwithresetdialog)
    {
        dialog = edittextwithresetdialog;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialog.onNeutralClick(dialoginterface, i);
    }
}
