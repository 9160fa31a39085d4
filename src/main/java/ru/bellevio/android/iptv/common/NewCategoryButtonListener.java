package ru.bellevio.android.iptv.common;

import android.view.View;

import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;

/**
 * Opens NewCategoryDialog as a child of the move dialog, which it registers first as the
 * dialog's CategoryCreatedListener.
 */
public final class NewCategoryButtonListener implements View.OnClickListener {
    private final MoveToCategoryDialog target;

    public NewCategoryButtonListener(MoveToCategoryDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ScopedObjectRegistry.putForFragment(target, NewCategoryDialog.CategoryCreatedListener.class, target);
        new NewCategoryDialog().show(target.getChildFragmentManager(), "new_category");
    }
}
