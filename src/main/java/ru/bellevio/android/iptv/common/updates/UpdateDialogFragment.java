/*
 * Shows the install-update dialog with a "don't show again" checkbox. Both buttons store the
 * checkbox state as the custom-updates setting, and Install then hands the cached apk to the
 * system installer through UpdateManager.install. notShowAgainBox is assigned in onCreateDialog,
 * so the click handlers depend on that having run first.
 */
package ru.bellevio.android.iptv.common.updates;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class UpdateDialogFragment extends DialogFragment {

    private CheckBox notShowAgainBox;

    public void onInstallClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // Inverted on purpose: a ticked box turns custom updates off, which shouldCheckForUpdates
        // and UpdateManager.start consult before any unforced check.
        AppPreferences.getInstance(activity).setEnableCustomUpdates(!notShowAgainBox.isChecked());
        UpdateManager.install(activity);
    }

    public void onCancelClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance(getActivity())
                .setEnableCustomUpdates(!notShowAgainBox.isChecked());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_install_update, null);
        notShowAgainBox = (CheckBox) view.findViewById(R.id.not_show_again);

        // Each listener holds this fragment and forwards its button press to the matching handler
        // above.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_update_title)
                .setView(view)
                .setPositiveButton(R.string.button_install, new InstallClickListener(this))
                .setNegativeButton(R.string.button_cancel, new CancelClickListener(this))
                .create();
    }
}
