/*
 * Immutable value holder pairing a Page with its selected flag and position, with equality and
 * hashing over all three fields.
 */
package ru.bellevio.android.iptv.common.data;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class PageSpec {
    private final Page page;
    private final boolean selected;
    private final int position;

    /**
     * page must be non-null because equals dereferences it.
     */
    public PageSpec(@NonNull Page page, boolean selected, int position) {
        this.page = page;
        this.selected = selected;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @NonNull
    public Page getPage() {
        return page;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact class, so a subclass instance never equals a PageSpec.
        if (obj == null || PageSpec.class != obj.getClass()) return false;

        PageSpec pageSpec = (PageSpec) obj;
        return selected == pageSpec.selected
                && position == pageSpec.position
                && page.equals(pageSpec.page);
    }

    @Override
    public int hashCode() {
        // Boxes the three fields into an array so the hash covers exactly what equals compares.
        return Arrays.hashCode(new Object[] { page, selected, position });
    }
}
