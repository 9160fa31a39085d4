/*
 * Negative-button listener for the stop-recording dialog. Its single shared instance does nothing
 * on click, so the dialog just closes.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {


    public static final CancelClickListener INSTANCE = new CancelClickListener();

    private CancelClickListener() {
        // noop
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }

}
