/*
 * Click listener that asks FileChooser to open a file picker for the target ImportConfigFragment,
 * using request code 103.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

import ru.bellevio.android.iptv.common.util.FileChooser;

public final class PickFileClickListener implements View.OnClickListener {

    public PickFileClickListener(ImportConfigFragment target) {
        this.target = target;
    }

    public final void onClick(View view) {
        FileChooser.INSTANCE.launchFilePicker(this.target, 103);
    }

    public final ImportConfigFragment target;
}
