/*
 * Builds the main settings screen from a layout resource chosen by each subclass, then adjusts it.
 * It removes entries for features that are unavailable, enables or disables the player options,
 * and attaches change listeners to the theme and font size entries. Each time the fragment starts,
 * it applies PIN locks to the access control, playlist, UDP proxy, EPG and import/export screens
 * according to stored access control flags, and it sets up the parental control entry. A
 * shared-preferences listener holding this fragment is registered in onAttach and unregistered in
 * onDetach. Number picker preferences open a custom dialog under one fixed tag, so at most one
 * such dialog is shown at a time.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.DeviceUtils;

public abstract class AbstractSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Keys of the import and export screens, which setupAccessControlScreen locks with a single
     * flag.
     */
    private final static String _SCREEN_EXPORT = "screen_export";
    private final static String _SCREEN_IMPORT = "screen_import";

    private static final String VIDEO_PLAYER_PREFERENCES_KEY = "screen_video_player";
    private static final String EXTERNAL_VIDEO_PLAYER_KEY = "steaming_player";

    private static final String DIALOG_TAG = "set_dialog";
    /**
     * Created once per fragment and given this fragment, so the same instance can be unregistered
     * in onDetach.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener _preferencesListener =new VideoPlayerPreferenceListener(this);

    /**
     * Does nothing when no preference has the key, so layouts that lack the entry need no special
     * case.
     */
    private void removePreference(@NonNull final PreferenceScreen preferenceScreen, @NonNull final String key) {
        final Preference exportPreference = preferenceScreen.findPreference(key);
        if (exportPreference != null) preferenceScreen.removePreference(exportPreference);
    }

    private void setupAccessControlScreen() {
        final PreferenceGroup preferences = getPreferenceScreen();
        final AppPreferences prefs = AppPreferences.getInstance(requireContext());

        final FragmentActivity activity = requireActivity();

        // The access control screen itself is always locked (true); the screens below follow their
        // stored flags.
        PinCodeHelper.lockPreference(activity, preferences.findPreference("screen_access_control"), true);

        PinCodeHelper.lockPreference(activity, preferences.findPreference("screen_playlists"), prefs.isAccessControlLockPlaylistSettings());
        PinCodeHelper.lockPreference(activity, preferences.findPreference("screen_udp_proxies"), prefs.isAccessControlLockUdpProxiesSettings());
        PinCodeHelper.lockPreference(activity, preferences.findPreference("screen_epg_sources"), prefs.isAccessControlLockEpgSettings());

        // Import and export share one flag, so they are always locked or unlocked together.
        boolean lockImportExport = prefs.isAccessControlLockImportExport();
        PinCodeHelper.lockPreference(activity, preferences.findPreference(_SCREEN_IMPORT), lockImportExport);
        PinCodeHelper.lockPreference(activity, preferences.findPreference(_SCREEN_EXPORT), lockImportExport);
    }

    private void setupCastPreferences() {
        // The cast transcoding option stays only when ChromecastService reports casting as
        // available.
        if (!ChromecastService.getInstance(requireContext()).isCastAvailable()) {
            removePreference(getPreferenceScreen(), "cast_transcoding_enabled");
        }
    }

    private void setupParentalControlScreen() {
        PinCodeHelper.setupParentalPreference(requireContext(), getPreferenceScreen().findPreference("screen_parental_control"));
    }

    @Override
    public void onCreatePreferences(@Nullable final Bundle savedInstanceState, @Nullable final String rootKey) {
        // The layout must be inflated before setupPreferences, because every setup step looks up
        // entries by key in the inflated screen.
        setPreferencesFromResource(getSettingsXml(), rootKey);
        setupPreferences();
        TaskQueue.getInstance().queueMessage("/Settings");
    }

    /**
     * Returns the XML resource id of the settings layout; it must contain the keys theme,
     * font_size and fast_scroll, since those are used without null checks.
     */
    protected abstract int getSettingsXml();

    private void setupThemePreference() {
        final PreferenceGroup settings = getPreferenceScreen();
        Preference pref = settings.findPreference("theme");
        // Theme changes go to a PreferenceValueListener, while font size changes get a separate
        // PreferenceChangeRestartListener; both hold this fragment.
        pref.setOnPreferenceChangeListener(new PreferenceValueListener(this));

        settings.findPreference("font_size").setOnPreferenceChangeListener(
                new PreferenceChangeRestartListener(this));
    }

    private void setupUpdatePreference() {
        // The update screen is removed only when the application reports updates as disabled; a
        // missing entry is ignored.
        if (!IptvApplication.getInstance(requireActivity()).isUpdateEnabled()) {
            final PreferenceGroup settings = getPreferenceScreen();
            final Preference preference = settings.findPreference("screen_update");
            if (preference != null) settings.removePreference(preference);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is registered on the default shared preferences, so a change to any key
        // there reaches it.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(_preferencesListener);
    }

    /**
     * Subclasses may override this to add steps; the base steps only look up entries and never add
     * any.
     */
    protected void setupPreferences() {
        setupVideoPlayerPreferences();
        setupCastPreferences();
        setupUpdatePreference();
        setupThemePreference();

        // Fast scroll is enabled only on API 21 or later and on non-TV devices; for example, a TV
        // on API 28 gets it disabled.
        getPreferenceScreen().findPreference("fast_scroll").setEnabled(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !DeviceUtils.isTv(requireActivity()));
    }

    /**
     * Keeps the two player choices mutually exclusive: the internal player screen is enabled while
     * the external player switch is off, and the external player choice is enabled while it is on.
     * Each of the three entries may be absent from the layout.
     */
    protected void setupVideoPlayerPreferences() {
        PreferenceGroup fragment = getPreferenceScreen();

        final TwoStatePreference useExternalPlayerPreference = (TwoStatePreference) fragment.findPreference("use_external_player");
        final Preference videoPlayerPreference = fragment.findPreference(VIDEO_PLAYER_PREFERENCES_KEY);
        final Preference externalPlayerPreference= fragment.findPreference(EXTERNAL_VIDEO_PLAYER_KEY);

        if (useExternalPlayerPreference != null) {
            final boolean externalPlayer = useExternalPlayerPreference.isChecked();
            if (videoPlayerPreference != null) videoPlayerPreference.setEnabled(!externalPlayer);
            if (externalPlayerPreference != null) externalPlayerPreference.setEnabled(externalPlayer);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so the listener stops receiving changes once
        // the fragment is detached.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(_preferencesListener);
    }

    @Override
    public void onDisplayPreferenceDialog(@NonNull final Preference preference) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // If a dialog under this tag already exists, for example after a quick double click, the
        // request is dropped so dialogs do not stack.
        if (fragmentManager.findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }

        if (preference instanceof NumberPickerPreference) {
            // The preference key serves both as the request key and as the key the dialog uses to
            // find its preference.
            final DialogFragment fragment = NumberPickerDialog.newInstance(preference.getKey(), (NumberPickerPreference) preference);
            // The target fragment lets the PreferenceDialogFragmentCompat resolve its preference
            // through this fragment.
            fragment.setTargetFragment(this, 0);
            fragment.show(fragmentManager, DIALOG_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, because the activity title may have been changed by
        // another settings screen.
        requireActivity().setTitle(R.string.settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupParentalControlScreen();
        setupAccessControlScreen();
    }
}
