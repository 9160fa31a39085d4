/*
 * Edit-text preference dialog that adds a neutral Reset button. The click goes through
 * ResetButtonClickListener to onNeutralClick, which restores the preference's stored default.
 */
package ru.bellevio.android.iptv.common.dialog;

import OnlineTV.iptv.R;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

public class EditTextWithResetDialog extends EditTextPreferenceDialogFragmentCompat {

    public static EditTextPreferenceDialogFragmentCompat newInstance(String key) {

        EditTextWithResetDialog dialog = new EditTextWithResetDialog();
        Bundle bundle = new Bundle();
        // ARG_KEY tells the base class which preference this dialog edits.
        bundle.putString(ARG_KEY, key);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * The cast requires the dialog to be opened only for an EditTextWithResetPreference or a
     * subclass of it.
     */
    private void resetToDefaultValue() {
        ((EditTextWithResetPreference) getPreference()).resetToDefaultValue();
    }

    public void onNeutralClick(final DialogInterface dialog, final int which) {
        resetToDefaultValue();
    }

    @Override
    protected void onPrepareDialogBuilder(@NonNull final AlertDialog.Builder builder) {
        builder.setNeutralButton(R.string.button_reset, new ResetButtonClickListener(this));
    }
}
