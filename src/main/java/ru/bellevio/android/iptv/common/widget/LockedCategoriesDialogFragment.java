/*
 * Shows a multi-choice dialog of the categories in the playlist with the latest access time,
 * checking each one whose parental_control column is set. The dialog reads its rows directly from
 * a cursor held in a field. onCreateDialog opens the cursor, CategoryCheckListener sends each
 * toggle to onCategoryChecked, which writes it through ChannelDbHelper, and DialogDismissListener
 * closes the cursor on dismissal. showDialog builds and shows the dialog directly instead of
 * through a fragment transaction, and keeps it so that dismiss and getDialog act on it.
 */
package ru.bellevio.android.iptv.common.widget;

import OnlineTV.iptv.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

public class LockedCategoriesDialogFragment extends DialogFragment {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Context given at construction; when it is non-null, getContext returns it instead of the
     * host's context.
     */
    private final Context context;
    private Cursor cursor;
    private AlertDialog dialog;

    public LockedCategoriesDialogFragment(Context context) {
        this.context = context;
    }

    private Cursor queryLockedCategories() {
        // Categories of the most recently accessed playlist
        return getContext().getContentResolver().query(
                ProviderContract.getUris().categoriesUri(),
                    null,
                    "playlist_id IN (SELECT _id FROM playlists ORDER BY playlist_access_time DESC LIMIT 1)",
                null,
                null);

    }

    @Override
    public void dismiss() {
        // Only a dialog shown by showDialog is dismissed; otherwise nothing happens.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    @Nullable
    public Context getContext() {
        return context == null ? super.getContext() : context;
    }

    @Override
    public Dialog getDialog() {
        return dialog == null ? super.getDialog() : dialog;
    }

    /**
     * Runs the query only to count the categories; the dialog queries again when it is built.
     */
    public boolean isCategoryListEmpty() {
        Cursor cursor = queryLockedCategories();
        boolean empty = cursor == null || cursor.getCount() == 0;
        if (cursor != null) cursor.close();
        return empty;
    }

    public void onCategoryChecked(int columnIndex, DialogInterface dialog, int which, boolean isChecked) {
        // which is the clicked row's position, and it matches the cursor row because the list is
        // built from this same cursor.
        if (cursor.moveToPosition(which)) {
            long id = cursor.getLong(columnIndex);
            ChannelDbHelper channelDbHelper = new ChannelDbHelper(getContext());
            // The flag is written as soon as the box is toggled, not when OK is pressed.
            channelDbHelper.setRecentFlag(id, isChecked);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cursor = queryLockedCategories();
        // With no categories, no dialog is built and null is returned, so callers such as
        // showDialog must check for null.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return null;
        }

        final int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
        return new AlertDialog.Builder(requireContext())
            .setTitle(R.string.preference_parental_control_locked_categories)
            .setMultiChoiceItems(cursor, "parental_control", "title",
                    new CategoryCheckListener(this, columnIndex))
                .setPositiveButton(R.string.button_ok, DismissClickListener.INSTANCE)
                .setOnDismissListener(new DialogDismissListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onDialogDismissed(DialogInterface dialog) {
        cursor.close();
    }

    public void showDialog() {
        AlertDialog alert = (AlertDialog) onCreateDialog(null);
        if (alert != null) {
            alert.show();
            dialog = alert;
        }
    }
}
