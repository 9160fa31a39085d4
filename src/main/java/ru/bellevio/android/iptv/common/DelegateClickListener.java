/*
 * Forwards each click, with the clicked view, to the file chooser fragment's handleViewClick, so
 * one instance can serve several views.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class DelegateClickListener implements View.OnClickListener {
    private final FileChooserFragment target;

    public DelegateClickListener(final FileChooserFragment target) {
        super();
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        this.target.handleViewClick(view);
    }
}
