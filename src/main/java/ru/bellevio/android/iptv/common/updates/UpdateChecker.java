/*
 * Decides when an update check is due and fetches the update config. A check is due only when
 * custom updates are enabled and more than three days have passed since the last recorded check.
 * loadConfig refreshes the local config copy from the server, then parses whatever copy exists as
 * UTF-8 properties into an UpdateInfo. Check time, last downloaded version and the config's
 * last-modified stamp are kept in default shared preferences behind one lazily created instance.
 */
package ru.bellevio.android.iptv.common.updates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import app.util.io.FileUtils;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class UpdateChecker {
	
    private static final String logTag = "g";

    /**
     * Created on the first getInstance call and bound to the application context, so it outlives
     * any single Activity.
     */
    private static UpdateChecker instance;

    private final File configFile;
	private final SharedPreferences prefs;
    private final Context context;

    private URL configUrl = null;

    private UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		configFile = context.getFileStreamPath("config");
	}

    public static UpdateChecker getInstance(Context context) {
        if (instance == null)
            instance = new UpdateChecker(context.getApplicationContext());
        return instance;
    }

    /**
     * The setting "updates_config_url" points the check at another server.
     */
    private URL getConfigUrl() {
        String url = prefs.getString("updates_config_url", "http://apps.example/updates/config.txt");
        // The parsed URL is rebuilt only when the setting text no longer matches it, so a changed
        // setting takes effect on the next call.
        if (configUrl == null || !url.equals(configUrl.toString()))
            try {
                configUrl = IptvUtils.toEncodedUrl(url);
            } catch (Exception e) {
                // A malformed setting escapes loadConfig as an unchecked exception;
                // UpdateService.onHandleIntent catches and logs it.
                throw new RuntimeException("Invalid config url " + url, e);
            }
        return configUrl;
    }

    public long getLastCheckTime() {
       return prefs.getLong("last_check_for_updates", 0);
	}

    int getLastDownloadedVersion() {
        return prefs.getInt("last_downloaded_version", 0);
    }

    boolean shouldCheckForUpdates() {
        if (!AppPreferences.getInstance(context).isEnableCustomUpdates())
            return false;

        final long oneDay = 1000L * 60 * 60 * 24;
		final long third_day = oneDay * 3;
        // Example: last check at time T makes the next check due once the clock passes T +
        // 259,200,000 ms; with no recorded check (0) it is due at once.
        final long nextTime = getLastCheckTime() + third_day;

		return nextTime < System.currentTimeMillis();
	}
	
	void setLastCheckTime(long checkTime) {
		prefs.edit().putLong("last_check_for_updates", checkTime).apply();
	}

	void setLastDownloadedVersion(int lastDownloadedVersion) {
		prefs.edit().putInt("last_downloaded_version", lastDownloadedVersion).apply();
	}
	
	UpdateInfo loadConfig() {
        long lastModified;
        lastModified = prefs.getLong("config_last_modified", 0);
        try {
            // The stored stamp is passed in and the returned stamp stored back; on an IOException
            // the code still goes on to parse any config file that exists.
            final long modifiedTime = FileUtils.downloadIfModified(
                    configFile, getConfigUrl(), lastModified);
            // save last modified date
            if ((lastModified != modifiedTime) || modifiedTime == 0)
                prefs.edit().putLong("config_last_modified", modifiedTime).apply();

        } catch (IOException e) {
            Log.w(logTag, "Can't load config from server", e);
        }

        // If the file is missing or unreadable the Properties stay empty, so UpdateInfo falls back
        // to its defaults: disabled, version 0.
        Properties config = new Properties();
        if (configFile.exists()) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(configFile), "UTF-8");
                config.load(reader);
            } catch (Exception ex) {
                Log.w(logTag, "Can't readVersionInfo config file", ex);
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
            }
        }
        // The config URL also serves as the base against which a relative apk_url is resolved.
        return new UpdateInfo(getConfigUrl(), context, config);
	}
}
