/*
 * Configures the application for this build. It sets the update key suffix at startup, reports
 * that this is not the lite version, and names the preference XML resources, settings fragment,
 * activity classes and history limit that shared code looks up through these overrides.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.updates.UpdateInfo;

public class IptvProApplication extends IptvApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so the suffix is in place only once the base startup has
        // finished.
        UpdateInfo.keySuffix = "armv7";
    }

    @Override
    public boolean isLiteVersion() {
        return false;
    }

    @Override
    public int getAccessControlXml() {
        return R.xml.access_control_settings;
    }

    @Override
    public int getParentalControlXml() {
        return R.xml.parental_control_settings;
    }

    @Override
    public Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    @Override
    public Class getChannelsActivityClass() {
        return ChannelsActivity.class;
    }

    @Override
    public Class getCategoryActivityClass() {
        return CategoryActivity.class;
    }

    @Override
    public Class getRecordingsActivityClass() {
        return RecordingsActivity.class;
    }

    @Override
    public Class getVideoActivityClass() {
        return VideoActivity.class;
    }
    @Override
    public Class getPlaylistsActivityClass() {
        return PlaylistsActivity.class;
    }
    @Override
    public Class getProxySetupActivityClass() {
        return ProxySetupActivity.class;
    }

    @Override
    public int getMaxHistorySize() {
        // ChannelsActivity passes this value plus one when it selects a playlist from an intent.
        return 250;
    }
}
