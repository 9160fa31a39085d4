/*
 * Dialog button handler that dismisses its dialog, which also fires any dismiss listener; it is
 * stateless, so one shared instance is reused.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {}

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
