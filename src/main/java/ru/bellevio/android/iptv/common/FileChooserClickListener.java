/*
 * Click listener that hands the clicked view to the target FileChooserFragment's handleClick.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class FileChooserClickListener implements View.OnClickListener {

    public FileChooserClickListener(FileChooserFragment target) {
        this.target = target;
    }

    public final void onClick(View view) {
        this.target.handleClick(view);
    }

    public final FileChooserFragment target;
}
