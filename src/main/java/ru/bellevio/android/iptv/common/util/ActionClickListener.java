/*
 * Click listener that forwards every click, whatever view fired it, to its WriteStoragePermission
 * target's requestPermission.
 */
package ru.bellevio.android.iptv.common.util;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final WriteStoragePermission target;

    public ActionClickListener(WriteStoragePermission target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        target.requestPermission();
    }
}
