/*
 * Reads update settings from the parsed config, scoping every key to this build. A key is formed
 * from the package name, then any lowercased version-name part after the first dash, then
 * keySuffix, then the setting name. The apk location is resolved against the config URL, so a
 * relative apk_url points next to the config file.
 */
package ru.bellevio.android.iptv.common.updates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import ru.bellevio.android.iptv.common.analytics.Analytics;

public class UpdateInfo {

    private static final String logTag = UpdateChecker.class.getSimpleName();

    private final Properties properties;

    private final URL apkBaseUrl;
    private final Context context;

    public static String keySuffix;

    public UpdateInfo(URL apkBaseUrl, Context context, Properties configProperties) {
        this.apkBaseUrl = apkBaseUrl;
        this.properties = configProperties;
        this.context = context.getApplicationContext();
    }

    private String getProperty(String key, String defaultValue) {
        String prefix;
        try {
            prefix = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(prefix, 0);
            String version = packageInfo.versionName;
            // Example: package a.b with versionName "2.1-Beta" and keySuffix x gives prefix
            // "a.b.beta.x", so the version is read from "a.b.beta.x.version_code".
            final int dash = version.indexOf('-');
            if (dash != -1)
                prefix += "." + version.substring(dash + 1).toLowerCase();

            prefix += "." + keySuffix;

        } catch (PackageManager.NameNotFoundException e) {
            prefix = null;
            Analytics.getInstance().logError(logTag, "Name not found", e);
        }

        return properties.getProperty(prefix + '.' + key, defaultValue);
    }

    public URL getApkUrl() throws MalformedURLException {
        return new URL(apkBaseUrl, getProperty("apk_url", ""));
    }

    public int getVersionCode() {
        try {
            // A missing value and a non-numeric value both yield 0.
            return Integer.parseInt(getProperty("version_code", String.valueOf(0)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isEnabled() {
        // Anything other than "true", ignoring case, including a missing key, reads as disabled.
        return Boolean.parseBoolean(getProperty("enabled", "false"));
    }

}
