/*
 * Forwards each checkbox toggle in a multi-choice dialog to
 * LockedCategoriesDialogFragment.onCategoryChecked. It adds the cursor column index of the row id,
 * so the fragment can find which category was toggled.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.DialogInterface;

public final class CategoryCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    public final LockedCategoriesDialogFragment fragment;
    public final int columnIndex;

    public CategoryCheckListener(LockedCategoriesDialogFragment fragment, int columnIndex) {
        this.fragment = fragment;
        this.columnIndex = columnIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        fragment.onCategoryChecked(columnIndex, dialog, which, isChecked);
    }
}
