package ru.bellevio.android.iptv.common.util;

import android.content.Intent;

import androidx.core.util.Consumer;

/**
 * Sets up a picker intent for an EPG document: any openable content.
 */
public final class ContentIntentConfigurer implements Consumer<Intent> {
    public static final ContentIntentConfigurer INSTANCE = new ContentIntentConfigurer();

    private ContentIntentConfigurer() {
    }

    @Override
    public void accept(Intent intent) {
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
    }
}
