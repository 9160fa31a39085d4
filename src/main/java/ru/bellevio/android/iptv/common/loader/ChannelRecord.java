/*
 * Pairs the column values of one parsed channel with the category titles it belongs to, so the
 * writer can insert the channel row and its category links in one pass.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentValues;

/**
 * Each channel may belong to several categories.
 */
public class ChannelRecord {
    private ContentValues values;
    private String[] categories;

    public ChannelRecord(ContentValues values, String[] categories) {
        this.values = values;
        this.categories = categories;
    }
    public String[] getCategories() {
        return categories;
    }

    public ContentValues getValues() {
        return values;
    }
}
