/*
 * Reads the app's own icon, label and version name from the PackageManager. It uses the
 * application context, so a passed Activity is not held.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppInfo {

    private final Context context;
    private final PackageManager packageManager;

    public AppInfo(Context context) {
        this.context = context.getApplicationContext();
        this.packageManager = this.context.getPackageManager();
    }

    public Drawable getIcon() {
        return packageManager.getApplicationIcon(context.getApplicationInfo());
    }

    public String getLabel() {
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public String getVersionName() {
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, callers get an empty string instead of the checked
            // exception.
            return "";
        }
    }

}
