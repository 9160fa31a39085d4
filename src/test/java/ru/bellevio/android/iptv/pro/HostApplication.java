package ru.bellevio.android.iptv.pro;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The manifest's application as Android starts it: Android names the app's default process after
 * its package (ApplicationInfo.processName, which Robolectric leaves unset) and installs the
 * manifest's content providers before Application.onCreate, Robolectric only on their first use.
 * Set in robolectric.properties for the tests and the start command.
 */
public class HostApplication extends IptvProApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().processName = getPackageName();
        try {
            for (ProviderInfo provider : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
