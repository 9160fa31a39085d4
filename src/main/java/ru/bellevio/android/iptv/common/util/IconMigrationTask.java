/*
 * Scans channel preferences on a background thread. Each named row whose logo URI lies outside the
 * channel icons folder has its icon copied in by FileUtils, and ChannelDbHelper points the
 * channel's logo at the copy. A failed icon is logged and skipped, and a preference flag is
 * written once the scan ends.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

/**
 * Copies custom channel icons that still live outside the app's channel icon folder (e.g. on
 * shared storage) into it and points the channel at the copy; runs once
 * (migration_icons_to_internal_stroage).
 */
public class IconMigrationTask {

    private static final String TAG = IconMigrationTask.class.getSimpleName();

    public void execute(FragmentActivity activity) {
        // The application context is used, so the thread holds no reference to the activity.
        final Context context = activity.getApplicationContext();
        new Thread("IconMigrationTask") {
            @Override
            public void run() {
                migrate(context);
            }
        }.start();
    }

    static void migrate(Context context) {
        ChannelDbHelper db = new ChannelDbHelper(context);
        try (Cursor cursor = context.getContentResolver().query(
                ProviderContract.getUris().channelPreferencesUri(),
                new String[]{"channel_name", "logo_uri"}, "logo_uri IS NOT NULL", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String logo = cursor.getString(1);
                // Rows without a name are skipped, and so are logos already in the icons folder.
                if (name == null || FileUtils.isInChannelIconsDir(context, logo))
                    continue;
                try {
                    Uri copy = FileUtils.cacheChannelIcon(context, Uri.parse(logo), name);
                    db.setLogo(copy, name);
                } catch (Exception e) {
                    Analytics.getInstance().logError(TAG, "Icon migration failed", e);
                }
            }
        }
        // Written even when some icons failed; if the query itself throws, it is not written.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("migration_icons_to_internal_stroage", true).apply();
    }
}
