/*
 * Confirmation dialog for the clear-custom-icons preference. On a positive close it starts
 * clearing the stored channel logos asynchronously, and it shows a toast immediately without
 * waiting for the clearing to finish.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;

public class ClearCustomIconsDialog extends PreferenceDialogFragmentCompat {

    public static @NonNull DialogFragment newInstance(@NonNull String key) {
        final ClearCustomIconsDialog fragment = new ClearCustomIconsDialog();
        Bundle args = new Bundle();
        // ARG_KEY is the argument PreferenceDialogFragmentCompat reads to find its preference
        // through the target fragment.
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final Context context = getContext();
            // getContext is null when the fragment is detached, and then neither the clearing nor
            // the toast happens.
            if (context != null) {
                new ChannelDbHelper(context).clearLogosAsync();
                IptvUtils.showToast(context, R.string.preference_clear_custom_icons_done, Toast.LENGTH_LONG);
            }
        }
    }
}
