package ru.bellevio.android.iptv.common;

import android.content.DialogInterface;

/**
 * The OK button of MoveToCategoryDialog: moves the channels of its arguments.
 */
public final class PositiveDialogListener implements DialogInterface.OnClickListener {
    private final MoveToCategoryDialog target;

    public PositiveDialogListener(MoveToCategoryDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        target.moveChannelsFromArguments();
    }
}
