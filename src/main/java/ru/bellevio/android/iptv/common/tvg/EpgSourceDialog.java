/*
 * Shows a dialog for entering an EPG source URL, either to add a new source or to edit an existing
 * one. With no fragment arguments, OK saves the normalized URL as a new source. With arguments,
 * their "url" prefills the field, and OK updates the row whose id is the "_id" argument through
 * the content resolver. onCreateDialog must run before the click and show handlers, because it is
 * where urlInput is assigned.
 */
package ru.bellevio.android.iptv.common.tvg;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.NoOpCancelListener;
import ru.bellevio.android.iptv.common.util.FileUtils;

public class EpgSourceDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog; onPositiveClick and onShowDialog both read it, so they depend on
     * the dialog having been created first.
     */
    private TextView urlInput;

    public void onPositiveClick(Bundle arguments, DialogInterface dialog, int which) {
        String url = urlInput.getText().toString();
        // With an empty field nothing is saved, so OK just closes the dialog.
        if (!url.isEmpty()) {
            final String urlPrepared = FileUtils.normalizeUrl(url);

            // Null arguments mean add mode; otherwise the dialog edits the row identified by
            // "_id".
            if (arguments == null) {
                final FragmentActivity activity = getActivity();
                // The fragment can already be detached when the click arrives, and then the save
                // is skipped.
                if (activity != null) {
                    EpgSources.saveSource(activity, urlPrepared, null, true);
                }
            } else {
                long id = arguments.getLong("_id");

                Context context = getContext();
                if (context != null) {
                    // Appending the id to the sources URI makes the update address a single row,
                    // so the selection arguments stay null.
                    final Uri uri = ContentUris.withAppendedId(
                            ProviderContract.getUris().tvgSourcesUri(), id);
                    ContentValues values = new ContentValues();
                    values.put("url", urlPrepared);
                    context.getContentResolver().update(uri, values, null, null);
                }
            }
        }
    }

    public void onShowDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Lets focus move down from the URL field straight to OK during key or D-pad navigation.
        urlInput.setNextFocusDownId(positiveButton.getId());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_epg_source, null);
        urlInput = root.findViewById(R.id.url);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Edit mode starts from the stored URL, so an unchanged OK writes the same URL back
            // after normalization.
            urlInput.setText(arguments.getString("url"));
        }

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(arguments == null ? R.string.dialog_new_epg_source_title :
                        R.string.dialog_edit_epg_source_title)
                .setView(root)
                .setPositiveButton(R.string.button_ok, (dialog1, which) -> onPositiveClick(arguments, dialog1, which))
                .setNegativeButton(R.string.button_cancel, NoOpCancelListener.INSTANCE).create();

        // A show listener is used because AlertDialog creates its buttons, which onShowDialog
        // looks up, only once the dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(this, dialog));

        return dialog;
    }
}
