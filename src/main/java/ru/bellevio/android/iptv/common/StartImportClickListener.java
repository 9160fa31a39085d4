/*
 * Click listener that forwards the clicked view to the target ImportConfigFragment's startImport.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class StartImportClickListener implements View.OnClickListener {

    public StartImportClickListener(ImportConfigFragment target) {
        this.target = target;
    }

    public final void onClick(View view) {
        this.target.startImport(view);
    }

    public final ImportConfigFragment target;
}
