/*
 * Positive-button listener for StopRecordDialog. It calls the fragment's confirmStop, so an
 * override in a subclass decides what confirming does.
 */
package ru.bellevio.android.iptv.common.player.recording;

import android.content.DialogInterface;

public final class StopRecordingListener implements DialogInterface.OnClickListener {


    public final StopRecordDialog fragment;

    public StopRecordingListener(final StopRecordDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        fragment.confirmStop();
    }

}
