/*
 * Offers to open the system Wi-Fi settings or to continue without them. Both buttons first store
 * the opposite of the "not show again" checkbox as the check-Wi-Fi-state preference, so ticking
 * the box turns the check off whichever button is pressed. Only the enable button then starts the
 * system settings screen.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class NoWifiDialog extends DialogFragment {

    /**
     * Kept as a field so both button listeners read its state at click time.
     */
    private CheckBox checkBox;
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // No parent view is passed because the AlertDialog builder attaches the layout.
        View layout = inflater.inflate(R.layout.dialog_no_wifi, null);
        checkBox = layout.findViewById(R.id.not_show_again);
        
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_no_wifi_title)
            .setView(layout)
            .setPositiveButton(R.string.dialog_no_wifi_button_enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A ticked box stores false and a clear box stores true.
                    AppPreferences.getInstance(getActivity())
                        .setCheckWifiState(!checkBox.isChecked());
                    // Open system Wi-Fi settings
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            })
            .setNegativeButton(R.string.dialog_no_wifi_button_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continue without Wi-Fi
                    AppPreferences.getInstance(getActivity())
                        .setCheckWifiState(!checkBox.isChecked());
                }
            })
            .create();
    }

}
