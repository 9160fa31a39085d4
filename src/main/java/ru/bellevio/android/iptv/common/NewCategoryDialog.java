/*
 * Asks for a new category title in a reused pin-code layout and reports the outcome to a
 * CategoryCreatedListener found through ScopedObjectRegistry in onAttach. onResume swaps the
 * positive button's click handler for NewCategoryOkListener, so onOkClicked decides when to
 * dismiss. An empty title shows an error and keeps the dialog open. Otherwise the dialog closes
 * and a category with the same title is looked up; if none exists, a row is inserted straight into
 * the provider's writable database.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.bellevio.android.iptv.common.provider.IptvProvider;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;

public class NewCategoryDialog extends DialogFragment {
    /**
     * Value read by the no-op click listeners.
     */
    public static final int INITIAL_VALUE;
    private TextInputLayout pinLayout;
    private TextInputEditText pinInput;
    private TextView messageView;
    private CategoryCreatedListener listener;

    static {
        INITIAL_VALUE = 0;
    }

    @Nullable
    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    public void onOkClicked(View view) {
        boolean isValid;
        // Only emptiness is checked: a title of a single space has length 1 and is accepted.
        if (pinInput.getText().toString().length() > 0) {
            pinLayout.setError("");
            isValid = true;
        } else {
            Context context = getContext();
            if (context != null) {
                // Marks the field with an error, selects its text and raises the soft keyboard so
                // it can be retyped.
                pinLayout.setError(context.getString(R.string.dialog_new_category_error_empty));
                pinInput.selectAll();
                Context ctx = getContext();
                if (ctx != null) {
                    pinInput.requestFocus();
                    ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            isValid = false;
        }

        if (isValid) {
            // The dialog closes before the database work, so any later failure happens with it
            // already gone.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }

            Context context = getContext();
            if (context != null) {
                String categoryTitle = pinInput.getText().toString();
                // -1 means no category with this title has been found yet.
                long categoryId = -1L;

                // Exact title match across all categories, with no playlist filter; if several
                // rows match, the first is reported as existing.
                Cursor cursor = context.getContentResolver().query(
                    ProviderContract.getUris().categoriesUri(),
                    new String[]{"_id"},
                    "title=?",
                    new String[]{categoryTitle},
                    null
                );

                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            categoryId = cursor.getLong(0);
                            listener.onCategoryCreated(categoryId, categoryTitle, false);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                if (categoryId == -1L) {
                    // Bypasses the ContentResolver insert path; getLocalContentProvider returns
                    // null unless the provider runs in this process, so the cast assumes it does.
                    ContentProviderClient client = context.getContentResolver()
                            .acquireContentProviderClient(IptvProvider.getAuthority());
                    try {
                        IptvProvider provider = (IptvProvider) client.getLocalContentProvider();
                        SQLiteDatabase db = provider.getWritableDb();
                        ContentValues values = new ContentValues();
                        values.put("title", categoryTitle);
                        values.put("parental_control", 0);
                        // insertOrThrow raises SQLException on failure instead of returning -1;
                        // the listener hears only about ids above 0.
                        categoryId = db.insertOrThrow("categories", null, values);
                        if (categoryId > 0) {
                            listener.onCategoryCreated(categoryId, categoryTitle, true);
                        }
                    } finally {
                        client.close();
                    }
                }
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = ScopedObjectRegistry.findForFragment(this, CategoryCreatedListener.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin_code, null);

        pinLayout = dialogView.findViewById(R.id.pin_code_layout);
        messageView = dialogView.findViewById(R.id.message);
        pinInput = dialogView.findViewById(R.id.pin_code);
        pinInput.setInputType(InputType.TYPE_CLASS_TEXT);

        String message = context.getString(R.string.dialog_new_category_message);
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_new_category_title))
                .setView(dialogView)
                .setPositiveButton(R.string.button_ok, NoOpOkListener.INSTANCE)
                .setNegativeButton(R.string.button_cancel, NoOpCancelListener.INSTANCE)
                .create();

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the DialogFragment has shown the dialog, so the button exists; a View
        // listener set on it skips AlertDialog's automatic dismissal.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new NewCategoryOkListener(this));
        }
    }

    /**
     * isNewCategory is true after an insert and false when a category with the same title already
     * existed.
     */
    public interface CategoryCreatedListener {
        void onCategoryCreated(long categoryId, String categoryTitle, boolean isNewCategory);
    }
}
