/*
 * Forwards clicks on the new-category dialog's positive button to NewCategoryDialog.onOkClicked;
 * onResume installs it in place of the dialog's default OK handling.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class NewCategoryOkListener implements View.OnClickListener {
    public final NewCategoryDialog dialogFragment;

    public NewCategoryOkListener(NewCategoryDialog dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialogFragment.onOkClicked(view);
    }
}
