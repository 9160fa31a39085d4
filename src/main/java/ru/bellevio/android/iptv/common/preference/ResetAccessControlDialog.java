/*
 * When the user confirms, clears the stored access-control PIN and removes every access-control
 * key from the default shared preferences. It then posts an empty fragment result under the
 * preference's key so the owning fragment can react. A negative result changes nothing.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import ru.bellevio.android.iptv.common.util.PreferenceKeys;

public class ResetAccessControlDialog extends PreferenceDialogFragmentCompat {

    public static DialogFragment newInstance(String key) {
        ResetAccessControlDialog dialog = new ResetAccessControlDialog();
        Bundle args = new Bundle();
        // PreferenceDialogFragmentCompat looks its preference up by the "key" argument, so
        // getPreference below relies on this entry.
        args.putString("key", key);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Context appCtx = requireContext().getApplicationContext();
            final AccessControlLock accessControlStorage = AccessControlLock.getInstance(appCtx);
            accessControlStorage.setValue(appCtx, null);

            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(appCtx).edit();
            for(String key: PreferenceKeys.ACCESS_CONTROL_KEYS)
                prefsEditor.remove(key);

            // apply updates the in-memory preferences at once, so listeners woken by the result
            // below already see the cleared keys.
            prefsEditor.apply();
            getParentFragmentManager().setFragmentResult(getPreference().getKey(), new Bundle());
        }
    }
}
