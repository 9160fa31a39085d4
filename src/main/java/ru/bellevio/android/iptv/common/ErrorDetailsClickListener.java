/*
 * Click listener that forwards the clicked view to the target ImportConfigFragment's
 * showErrorDetails.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class ErrorDetailsClickListener implements View.OnClickListener {
    public ErrorDetailsClickListener(ImportConfigFragment target) {
        this.target = target;
    }

    public final void onClick(View view) {
        this.target.showErrorDetails(view);
    }

    public final ImportConfigFragment target;
}
