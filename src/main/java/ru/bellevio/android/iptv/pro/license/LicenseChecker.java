package ru.bellevio.android.iptv.pro.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import androidx.core.util.Pair;

import app.license.PlayLicenseChecker;
import app.license.ServerLicenseChecker;
import b.b.a.c.a.f_2;
import b.b.a.c.a.i;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * Runs the licence check of the channels screen: against the licence server when an account is
 * stored (custom_license_username/password), otherwise against Google Play. The outcome goes to
 * the callback.
 */
public class LicenseChecker implements LicenseMarker {

    private final i callback;
    private f_2 checker;

    public LicenseChecker(i callback) {
        this.callback = callback;
    }

    @SuppressLint("HardwareIds")
    public void checkLicense(Context context) {
        Context appContext = context.getApplicationContext();
        Pair credentials = AppPreferences.getInstance(context).getCustomLicenseCredentials();
        if (credentials != null) {
            String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            checker = new ServerLicenseChecker(appContext, callback, null,
                    new Credentials((String) credentials.first, (String) credentials.second), deviceId);
        } else {
            checker = new PlayLicenseChecker(appContext, callback, null);
        }
        checker.checkAccess();
    }
}
