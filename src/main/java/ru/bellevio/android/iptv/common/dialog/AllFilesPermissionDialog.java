/*
 * Shows a confirmation dialog about the all-files permission, with the app label filled into the
 * message. OK is routed through AllFilesPermissionClickListener to onPositiveClick, which runs the
 * Runnable given to the constructor. Cancel uses the shared NoOpClickListener.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.util.AppInfo;

public class AllFilesPermissionDialog extends DialogFragment {
    /**
     * Held only in this instance and run on OK; it must be non-null because onPositiveClick calls
     * it without a check.
     */
    private final Runnable onGranted;

    public AllFilesPermissionDialog(final Runnable onGranted) {
        this.onGranted = onGranted;
    }

    /**
     * Constant read by NoOpClickListener.onClick.
     */
    public static final int DEFAULT_RESULT;

    static {
        DEFAULT_RESULT = 0;
    }

    public void onPositiveClick(final DialogInterface dialog, final int which) {
        onGranted.run();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();

        String content = context.getString(
                R.string.all_files_permission_details_message,
                new AppInfo(context).getLabel());

        return new AlertDialog.Builder(context)
                .setTitle(R.string.all_files_permission_details_title)
                .setMessage(content)
                .setPositiveButton(R.string.button_ok, new AllFilesPermissionClickListener(this))
                .setNegativeButton(R.string.button_cancel, NoOpClickListener.instance)
                .create();
    }
}
