/*
 * Shows the proxy title and message and offers to open the app's settings screen, whose class
 * comes from IptvApplication.get(activity).getSettingsActivityClass(). Cancel does nothing beyond
 * closing the dialog.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.IptvApplication;

public class ProxySetupDialog extends DialogFragment {

    public static final int DEFAULT_RESULT;
    
    static {
        DEFAULT_RESULT = 0;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_proxy_title)
            .setMessage(R.string.dialog_proxy_message)
            .setPositiveButton(R.string.dialog_proxy_button_setup, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is read at click time and used both as the intent's context and
                    // to look up the settings activity class, so the dialog must still be
                    // attached.
                    FragmentActivity activity = getActivity();
                    startActivity(new Intent(activity,
                            IptvApplication.get(activity).getSettingsActivityClass()));
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // it's okay user cancelled it.
                }
            })
            .create();
    }

}
