/*
 * One shared click listener for dialog buttons that runs nothing; the private constructor leaves
 * INSTANCE as the only object.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public static final EmptyDialogClickListener INSTANCE = new EmptyDialogClickListener();

    private EmptyDialogClickListener() {
        // Empty
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
} // Empty
}
