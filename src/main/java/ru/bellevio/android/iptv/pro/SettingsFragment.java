/*
 * Settings screen built from R.xml.settings that attaches to five preference keys an intent
 * opening the matching activity when tapped. The playlists and UDP proxy activity classes come
 * from the application object, while the other three are fixed classes.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import android.content.Intent;

import androidx.preference.Preference;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.preference.AbstractSettingsFragment;
import ru.bellevio.android.iptv.common.preference.EpgSourcesActivity;
import ru.bellevio.android.iptv.common.preference.ImportConfigActivity;
import ru.bellevio.android.iptv.common.preference.UpdateActivity;

/**
 * Main settings screen of this build. The screens that are activities get their intents here.
 */
public class SettingsFragment extends AbstractSettingsFragment {

    @Override
    protected int getSettingsXml() {
        return R.xml.settings;
    }

    @Override
    protected void setupPreferences() {
        // The base setup runs first, and the keys are looked up only afterwards.
        super.setupPreferences();

        // The application must be an IptvApplication, or this cast throws ClassCastException.
        IptvApplication application = (IptvApplication) requireActivity().getApplication();
        setScreenActivity("screen_playlists", application.getPlaylistsActivityClass());
        setScreenActivity("screen_udp_proxies", application.getProxySetupActivityClass());
        setScreenActivity("screen_epg_sources", EpgSourcesActivity.class);
        setScreenActivity("screen_import", ImportConfigActivity.class);
        setScreenActivity("screen_update", UpdateActivity.class);
    }

    /**
     * A key that is absent from the XML is skipped rather than failing. requireContext throws if
     * the fragment is not attached.
     */
    private void setScreenActivity(String key, Class<?> activityClass) {
        Preference preference = getPreferenceScreen().findPreference(key);
        if (preference != null) {
            preference.setIntent(new Intent(requireContext(), activityClass));
        }
    }
}
