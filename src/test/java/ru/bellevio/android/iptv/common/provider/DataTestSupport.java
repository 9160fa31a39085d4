package ru.bellevio.android.iptv.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.bellevio.android.iptv.common.util.AppPreferences;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the data layer tests: the provider as the manifest declares it.
 */
public final class DataTestSupport {

    private DataTestSupport() {
    }

    public static Context init() {
        Context context = RuntimeEnvironment.getApplication();
        // AppPreferences keeps the preferences of the first context it saw: start each test anew.
        try {
            java.lang.reflect.Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The provider starts as the manifest declares it, on first use of its authority.
        context.getContentResolver().acquireContentProviderClient(authority(context)).close();
        return context;
    }

    /** The authority the manifest gives IptvProvider. */
    private static String authority(Context context) {
        try {
            for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                if (info.name.equals(IptvProvider.class.getName())) {
                    return info.authority;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("IptvProvider is not in the manifest");
    }

    public static ProviderContract.Uris uris() {
        return ProviderContract.getUris();
    }

    public static long addPlaylist(Context context, String url) {
        ContentValues values = new ContentValues();
        values.put("playlist_url", url);
        values.put("name", "test");
        values.put("playlist_access_time", 1L);
        Uri uri = context.getContentResolver().insert(uris().playlistsUri(), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The first column of each row, as strings. */
    public static List<String> column(Context context, Uri uri, String column, String selection, String... args) {
        return column(context, uri, column, selection, args, null);
    }

    public static List<String> column(Context context, Uri uri, String column, String selection, String[] args,
                                      String order) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, order)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** Waits for work that ChannelDbHelper runs on its own thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
