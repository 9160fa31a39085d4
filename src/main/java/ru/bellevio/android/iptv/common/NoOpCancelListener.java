/*
 * Shared stateless listener for Cancel buttons. Its onClick takes no action, so the dialog simply
 * closes as AlertDialog does by default.
 */
package ru.bellevio.android.iptv.common;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnClickListener {
    public static final NoOpCancelListener INSTANCE = new NoOpCancelListener();

    private NoOpCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int result = NewCategoryDialog.INITIAL_VALUE;
    }
}
