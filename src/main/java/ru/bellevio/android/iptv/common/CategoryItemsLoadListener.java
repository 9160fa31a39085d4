package ru.bellevio.android.iptv.common;

import androidx.core.util.Pair;

/**
 * Receives the categories (and the one to preselect) that MoveToCategoryDialog loaded and fills
 * its spinner.
 */
public final class CategoryItemsLoadListener {
    private final MoveToCategoryDialog target;

    public CategoryItemsLoadListener(MoveToCategoryDialog target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public void accept(Pair result) {
        target.populateSpinner(result);
    }
}
