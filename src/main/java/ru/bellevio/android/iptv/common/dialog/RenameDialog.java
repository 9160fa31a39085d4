/*
 * Lets the user rename an item. The "title" argument pre-fills an edit field, and OK passes the
 * "pos" argument plus the edited text to a RenameCallback looked up through ScopedObjectRegistry
 * for this fragment. The text is fully selected and focused so that typing replaces the old name.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.app.Activity;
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

import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;

public class RenameDialog extends DialogFragment
{
    private View view;

    /**
     * Depends on onCreateDialog having set view; a missing "pos" argument reads as 0.
     */
    public void onRenameConfirmed(DialogInterface dialog, int which) {
        EditText name = view.findViewById(R.id.rename_text);
        ScopedObjectRegistry.findForFragment(this, RenameCallback.class).onRename(
                getArguments().getInt("pos"),
                name.getText().toString()
        );
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_rename, null);

        Bundle params = getArguments();
        // Without arguments the field starts empty.
        if (params != null)
        {
            EditText editText = view.findViewById(R.id.rename_text);
            editText.setText(params.getString("title"));
            editText.selectAll();
            editText.requestFocus();
        }

        return new AlertDialog.Builder(activity)
            .setTitle(R.string.menu_option_rename)
            .setView(view)
            .setNegativeButton(R.string.button_cancel, null)
            .setPositiveButton(R.string.button_ok, new RenameClickListener(this))
            .create();
    }

    /**
     * Implemented by whatever object ScopedObjectRegistry returns for this fragment; it receives
     * the original position and the new text.
     */
    public interface RenameCallback {
        void onRename(int position, String newName);
    }
}
