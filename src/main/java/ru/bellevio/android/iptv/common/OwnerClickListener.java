/*
 * Forwards each click, with the clicked view, to the document chooser fragment's handleClick, so
 * one instance can serve several views.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    private final DocumentChooserFragment target;

    public OwnerClickListener(final DocumentChooserFragment target) {
        super();
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        this.target.handleClick(view);
    }
}
