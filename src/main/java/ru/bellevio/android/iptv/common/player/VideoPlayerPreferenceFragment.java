/*
 * Video player settings screen. It loads the preferences from XML, adapts the background play
 * choice to devices without picture-in-picture and adds a button that resets LibVLC. Creating it
 * queues a message for the settings path; each resume sets the activity title. Number picker and
 * edit-with-reset preferences get their own dialogs, all shown under one fragment tag.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.dialog.EditTextWithResetDialog;
import ru.bellevio.android.iptv.common.dialog.EditTextWithResetPreference;
import ru.bellevio.android.iptv.common.preference.NumberPickerDialog;
import ru.bellevio.android.iptv.common.preference.NumberPickerPreference;
import ru.bellevio.android.iptv.common.util.DeviceUtils;

public class VideoPlayerPreferenceFragment extends PreferenceFragmentCompat {

    public static final String DIALOG_TAG = "vp_dialog";

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {

        // Must come before the setup calls, which look up and append to the screen this builds.
        addPreferencesFromResource(R.xml.player_settings);

        setupBackgroundMode();
        // Runs after the XML is loaded, so the reset entry comes last on the screen.
        setupResetLibVlc();

        TaskQueue.getInstance().queueMessage("/Settings/VideoPlayer");
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // A dialog is already showing under the shared tag, so this skips a second one, for
        // example after a quick double tap.
        if (fragmentManager.findFragmentByTag(DIALOG_TAG) != null) {
            // dialog is already displayed
            return;
        }

        DialogFragment fragment;
        if (preference instanceof NumberPickerPreference) {
            fragment = NumberPickerDialog.newInstance(preference.getKey(), (NumberPickerPreference) preference);
        } else if (preference instanceof EditTextWithResetPreference) {
            fragment = EditTextWithResetDialog.newInstance(preference.getKey());
        } else {
            // Any other preference type falls back to the default dialog handling.
            super.onDisplayPreferenceDialog(preference);
            return;
        }

        // Sets this fragment as the dialog's target, with request code 0.
        fragment.setTargetFragment(this, 0);
        fragment.show(fragmentManager, DIALOG_TAG);
    }

    private void setupBackgroundMode() {

        final PreferenceGroup screen = getPreferenceScreen();
        // Without picture-in-picture, the background play list swaps its title, dialog title,
        // entries and values for the no-PiP resource arrays.
        if (!DeviceUtils.isPictureInPictureSupported(requireContext())) {
            ListPreference listPreference = screen.findPreference("background_play_type");
            listPreference.setTitle(R.string.preference_background_play_no_pip);
            listPreference.setDialogTitle(R.string.preference_background_play_no_pip);
            listPreference.setEntries(R.array.background_play_type_no_pip_entries);
            listPreference.setEntryValues(R.array.background_play_type_no_pip_values);
        }
    }

    private void setupResetLibVlc() {

        // Built in code rather than in XML; its click goes to the shared LibVlcResetClickListener.
        Preference preference = new Preference(requireContext());
        preference.setTitle(R.string.preference_reset_libvlc);
        preference.setOnPreferenceClickListener(LibVlcResetClickListener.INSTANCE);

        PreferenceGroup screen = getPreferenceScreen();
        screen.addPreference(preference);
    }

    @Override
    public void onResume() {
        super.onResume();

        requireActivity().setTitle(R.string.preference_video_player);
    }
}
