/*
 * Dialog button handler that cancels the dialog it belongs to; it holds no state, so one shared
 * instance serves every dialog.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    private CancelClickListener() {}

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
