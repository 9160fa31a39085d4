package ru.bellevio.android.iptv.common.util;

import android.content.Intent;

import androidx.core.util.Consumer;

/**
 * Sets up a picker intent for a playlist file: any openable document.
 */
public final class DocumentIntentConfigurer implements Consumer<Intent> {
    public static final DocumentIntentConfigurer INSTANCE = new DocumentIntentConfigurer();

    private DocumentIntentConfigurer() {
    }

    @Override
    public void accept(Intent intent) {
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
    }
}
