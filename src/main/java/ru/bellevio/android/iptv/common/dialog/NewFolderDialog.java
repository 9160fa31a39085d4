/*
 * Asks for a folder name and, on OK, hands the typed text to the host SelectDirectoryActivity's
 * createFolder; Cancel only closes the dialog.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.SelectDirectoryActivity;

public class NewFolderDialog extends DialogFragment {
    /**
     * Kept as a field so the OK listener can read the edit field when the button is pressed.
     */
    private View view;

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) 
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_new_folder, null);


        return new AlertDialog.Builder(getActivity())
            .setView(view)
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The cast below requires the host activity to be a SelectDirectoryActivity;
                    // the text is passed as typed, including an empty string.
                    EditText name = view.findViewById(R.id.new_folder);
                    ((SelectDirectoryActivity) getActivity()).createFolder(
                            name.getText().toString());
                }
            })
            .create();
    }
}
