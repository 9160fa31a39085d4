/*
 * Shows the icon settings from a fixed XML resource and routes the clear-custom-icons preference
 * to its own confirmation dialog. Other dialog preferences fall back to the library default. It
 * also queues the screen path for analytics on creation and sets the activity title on every
 * resume.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ru.bellevio.android.iptv.common.analytics.TaskQueue;

public class IconsPreferenceFragment extends PreferenceFragmentCompat {

    private final static String DIALOG_FRAGMENT_TAG = "icons_dialog";

    @Override
    public void onCreatePreferences(@Nullable final Bundle savedInstanceState, @Nullable final String rootKey) {
        addPreferencesFromResource(R.xml.icons_settings);
        TaskQueue.getInstance().queueMessage("/Settings/Icons");
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {

        final FragmentManager fragmentManager = getParentFragmentManager();

        // A dialog already shown under this tag blocks a second one, so repeated clicks do not
        // stack dialogs.
        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }

        if (preference instanceof ClearCustomIconsPreference) {
            final DialogFragment fragment = ClearCustomIconsDialog.newInstance(preference.getKey());
            // Setting the target fragment lets the dialog resolve its preference from the key it
            // was given.
            fragment.setTargetFragment(this, 0);
            fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.preference_icons);
    }
}
