/*
 * Parental control settings with a PIN change entry and a locked-categories entry. A click on
 * categories opens the category dialog directly when ParentalControlSettings reports locked;
 * otherwise it first asks for the PIN, and onSuccess opens the dialog. The open dialog is kept in
 * a field, so onSaveInstanceState can record that it was showing and onCreatePreferences can
 * reopen it after recreation, and onDetach dismisses it. The fragment listens to shared
 * preferences between attach and detach and refreshes the PIN entry when the parental PIN key
 * changes.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.parent.ParentalControlAccessControl;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.widget.LockedCategoriesDialogFragment;

public class ParentControlPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, PinCodeHelper.PinCodeDialogListener {

    /**
     * Saved-state flag, written only when the category dialog was on screen.
     */
    private static final String _CATEGORIES_DIALOG_SHOW = "categories_dialog_show";

    /**
     * Most recently created category dialog; null until first shown and replaced on each show.
     */
    private LockedCategoriesDialogFragment _categoriesDialog;

    private void setupChangePinCodePreference() {
        final PreferenceScreen preference = getPreferenceScreen();
        final Preference changePinCode = preference.findPreference("parental_control_change_pin");
        PinCodeHelper.setupPinPreference(changePinCode);
    }

    private void setupLockedCategories() {
        final PreferenceScreen preference = getPreferenceScreen();
        final Preference categories = preference.findPreference("parental_control_locked_categories");
        // The entry is disabled when there are no categories; a separate dialog instance is built
        // here only to ask for that.
        categories.setEnabled(!new LockedCategoriesDialogFragment(requireContext()).isCategoryListEmpty());
        categories.setOnPreferenceClickListener(new ParentControlClickListener(this));
    }

    private void showCategoriesDialog() {
        // Each show creates a new instance, and the field then refers only to the latest one.
        _categoriesDialog = new LockedCategoriesDialogFragment(requireContext());
        _categoriesDialog.showDialog();
    }

    public boolean onCategoriesClick(Preference preference) {
        Context context = preference.getContext();
        ParentalControlSettings settings = ParentalControlSettings.pinCodeSettings(context);

        if (!settings.isLocked()) {
            // The access dialog reports back through onSuccess or onFailed on this fragment.
            ParentalControlAccessControl.createAccessDialog(this, context, true).showPinDialog();
        } else {
            showCategoriesDialog();
        }

        // Returns true so the click counts as handled in either branch.
        return true;
    }

    public static final @NonNull Parcelable.Creator<ParentControlPreferenceFragment> CREATOR = new Parcelable.Creator<ParentControlPreferenceFragment>() {
        public ParentControlPreferenceFragment createFromParcel(@NonNull Parcel in) {
            return null;
        }

        public ParentControlPreferenceFragment[] newArray(int size) {
            return new ParentControlPreferenceFragment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(@Nullable final Bundle savedInstanceState, @Nullable final String rootKey) {
        addPreferencesFromResource(IptvApplication.getInstance(requireActivity()).getParentalControlXml());

        setupChangePinCodePreference();
        setupLockedCategories();

        // Reopens the category dialog after recreation when the saved flag says it was showing.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean(_CATEGORIES_DIALOG_SHOW)) {
            showCategoriesDialog();
        }

        TaskQueue.getInstance().queueMessage("/Settings/ParentControl");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .unregisterOnSharedPreferenceChangeListener(this);

        // Dismisses the dialog so it does not remain on screen after the fragment is detached.
        if (_categoriesDialog != null) {
            _categoriesDialog.dismiss();
        }
    }

    @Override
    public void onFailed(Object parameter) {
        //Do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.parental_control_title);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag is written only when the dialog exists and is showing; otherwise it is absent
        // and getBoolean reads false on restore.
        if ((_categoriesDialog != null) &&
                (_categoriesDialog.getDialog() != null) &&
                _categoriesDialog.getDialog().isShowing()) {
            outState.putBoolean(_CATEGORIES_DIALOG_SHOW, true);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the parental PIN key refreshes the PIN entry; the locked-categories entry is not
        // refreshed here.
        if ("parental_control_pin_code".equals(key)) {
            setupChangePinCodePreference();
        }
    }

    @Override
    public void onSuccess(Object parameter, @NonNull Context context) {
        showCategoriesDialog();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }

}
