/*
 * Adapter that forwards a click on any view it is set on to the owner's onPositiveClick with that
 * view.
 */
package ru.bellevio.android.iptv.common.parent;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {

    public final BasePinCodeDialogFragment owner;

    public ViewClickListener(BasePinCodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onPositiveClick(v);
    }
}
