/*
 * Shared stateless placeholder for the new-category dialog's OK button. Its onClick takes no
 * action, and NewCategoryDialog.onResume replaces the button's handler.
 */
package ru.bellevio.android.iptv.common;

import android.content.DialogInterface;

public final class NoOpOkListener implements DialogInterface.OnClickListener {
    public static final NoOpOkListener INSTANCE = new NoOpOkListener();

    private NoOpOkListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int initialValue = NewCategoryDialog.INITIAL_VALUE;
    }
}
