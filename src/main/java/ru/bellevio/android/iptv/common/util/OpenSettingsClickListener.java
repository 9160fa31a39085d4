/*
 * Click listener that calls its target's openAppSettings on every click, regardless of the view.
 */
package ru.bellevio.android.iptv.common.util;

import android.view.View;

public final class OpenSettingsClickListener implements View.OnClickListener {
    public final WriteStoragePermission target;

    public OpenSettingsClickListener(WriteStoragePermission target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.openAppSettings();
    }
}
