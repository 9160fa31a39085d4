/*
 * Shows the access control settings from a layout chosen by the application, with a change-PIN
 * entry and a reset entry. Their title and enabled state follow whether AccessControlLock reports
 * locked. These are recomputed when the stored access control PIN preference changes. When the
 * reset dialog posts a result under the reset key, the whole screen is rebuilt. The fragment
 * itself is the shared-preferences listener, registered between onAttach and onDetach.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.parent.AccessControlClickListener;

public class AccessControlPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener  {

    private final static String DIALOG_FRAGMENT_TAG = "ac_dialog";
    /**
     * Holds this fragment and is the receiver of fragment results from the reset dialog, which
     * lead to onResetResult.
     */
    private final FragmentResultListener _resetListener = new AccessControlResultListener(this);

    private void setupChangePinCodePreference() {
        final PreferenceScreen preference = getPreferenceScreen();
        final Preference changePinCode = preference.findPreference("access_control_change_pin");
        final Context context = changePinCode.getContext();

        // The title is preference_change_password when the lock reports locked, and
        // set_password_title otherwise.
        changePinCode.setTitle(context.getString(AccessControlLock.getInstance(context).isLocked() ?
                R.string.preference_change_password : R.string.set_password_title));

        // All click handling goes to the shared AccessControlClickListener instance.
        changePinCode.setOnPreferenceClickListener(AccessControlClickListener.INSTANCE);
    }

    private void setupPreferences() {
        // addPreferencesFromResource appends to the current screen, which is why updatePreferences
        // clears the screen before calling this.
        addPreferencesFromResource(IptvApplication.getInstance(requireActivity()).getAccessControlXml());

        setupChangePinCodePreference();
        setupResetAccessControlPasswordPreference();
    }

    private void setupResetAccessControlPasswordPreference() {
        final PreferenceScreen preference = getPreferenceScreen();
        final Preference resetPreference = preference.findPreference("access_control_reset_parental_control_pin_code");
        // Reset is enabled only while the lock reports locked.
        resetPreference.setEnabled(AccessControlLock.getInstance(requireContext()).isLocked());
        // This fragment is registered as lifecycle owner, so results arrive only while it is
        // started. Registering again under the same key, as happens on every refresh, replaces the
        // previous listener.
        getParentFragmentManager().setFragmentResultListener("access_control_reset_parental_control_pin_code", this, _resetListener);
    }

    private void updatePreferences() {
        // Clearing the screen first makes setupPreferences rebuild it from scratch instead of
        // adding a second copy of every entry.
        setPreferenceScreen(null);
        setupPreferences();
    }

    /**
     * Called by the fragment result listener after the reset dialog finishes; the request key and
     * bundle are not inspected.
     */
    public void onResetResult(String requestKey, Bundle result) {
        updatePreferences();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(@Nullable final Bundle savedInstanceState, @Nullable final String rootKey) {
        setupPreferences();

        TaskQueue.getInstance().queueMessage("/Settings/AccessControl");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull Preference preference) {

        FragmentManager fragmentManager = getParentFragmentManager();

        // Same single-dialog guard as the main settings screen: an existing dialog under this tag
        // blocks a new one.
        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }

        if (preference instanceof ResetAccessControlPreference) {
            final DialogFragment fragment = ResetAccessControlDialog.newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);
            fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.access_control_title);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change of the access control PIN refreshes the two entries; other keys are
        // ignored.
        if ("access_control_pin_code".equals(key)) {
            setupChangePinCodePreference();
            setupResetAccessControlPasswordPreference();
        }
    }
}
