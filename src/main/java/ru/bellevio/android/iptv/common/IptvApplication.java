package ru.bellevio.android.iptv.common;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base application class: each build supplies its activities, settings screens and limits.
 */
public abstract class IptvApplication extends Application {

    public static IptvApplication get(Context context) {
        return (IptvApplication) context.getApplicationContext();
    }

    public static IptvApplication getInstance(Context context) {
        return get(context);
    }

    public abstract boolean isLiteVersion();

    public abstract int getAccessControlXml();

    public abstract int getParentalControlXml();

    public abstract Fragment createSettingsFragment();

    public abstract Class getChannelsActivityClass();

    public abstract Class getCategoryActivityClass();

    public abstract Class getRecordingsActivityClass();

    public abstract Class getVideoActivityClass();

    public abstract Class getPlaylistsActivityClass();

    public abstract Class getProxySetupActivityClass();

    public abstract int getMaxHistorySize();

    public Class getMainActivityClass() {
        return getChannelsActivityClass();
    }

    /**
     * Identifies the build whose configuration is imported: 1 for the full build, 0 for the lite
     * one.
     */
    public int getAppId() {
        return isLiteVersion() ? 0 : 1;
    }
}
