/*
 * Listener whose single shared instance does nothing when clicked. It serves as the cancel action
 * of the start-recording dialog.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {


    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
        // noop
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }

}
