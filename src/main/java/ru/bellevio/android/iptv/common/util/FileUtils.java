package ru.bellevio.android.iptv.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import lombok.SneakyThrows;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;

public class FileUtils {

    /**
     * Prefixes the message with the calling thread's name, so "loading" on the main thread becomes
     * "[main] loading".
     */
    private static String formatLogMessage(String msg) {
        return new StringBuilder()
                .append('[')
                .append(Thread.currentThread().getName())
                .append("] ")
                .append(msg)
                .toString();
    }

    @NonNull
    public static Uri cacheChannelIcon(Context context, Uri uri, String name) {
        // The id generator's next value is put in front of the name, so two icons with the same
        // name get different files in the same directory.
        String fileName = App.getInstance().getIdGenerator().nextId() + '_' + name;

        File dir = getChannelIconsDir(context);
        File file = new File(dir, fileName);
        Uri resultUri = copyUriToFile(context, uri, file);

        // The stored copy's URI is also handed to the icon loader wrapped in a UriConsumer, and
        // the same URI is returned to the caller.
        IconLoader.getInstance(context).consume(new UriConsumer(resultUri));

        return resultUri;
    }

    @SneakyThrows
    public static Uri copyUriToFile(Context context, Uri uri, File file) {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null)
            throw new FileNotFoundException(uri.toString());
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports no more bytes. A partly written file is
            // left in place if a write throws.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            // close errors are ignored
            try {
                is.close();
            } catch (IOException ignored) {
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }

        return Uri.fromFile(file);
    }

    @NonNull
    public static Uri cacheUriToFile(Context context, Uri uri) {
        // Prefers external cache storage and falls back to internal cache when external storage is
        // unavailable.
        File cacheRoot = context.getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = context.getCacheDir();
        }

        // Each source gets its own subdirectory, named by the hash of the URI string, so equal
        // display names from different sources do not overwrite each other.
        File cacheDir = new File(cacheRoot, String.valueOf(uri.toString().hashCode()));
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        ContentResolver contentResolver = context.getContentResolver();

        String fileName = null;
        if (URLUtil.isContentUrl(uri.toString())) {
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }

        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName == null) {
                fileName = "";
            }
        }

        // Keeps only the last path segment, so "/sdcard/lists/tv.m3u" becomes "tv.m3u" and the
        // file cannot land outside cacheDir.
        int idx = fileName.lastIndexOf('/');
        if (idx != -1) {
            fileName = fileName.substring(idx + 1);
        }
        // "." and ".." would point at cacheDir itself or its parent, so they are replaced with an
        // empty name.
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = "";
        }

        File file = new File(cacheDir, fileName);

        return copyUriToFile(context, uri, file);
    }

    public static int logDebug(String tag, String msg) {
        return Log.d(tag, formatLogMessage(msg));
    }

    public static int logDebug(String tag, String msg, Throwable tr) {
        return Log.d(tag, formatLogMessage(msg), tr);
    }

    public static File getIconsDir(Context context) {
        File iconsDir = context.getExternalCacheDir();
        if (iconsDir == null) {
            iconsDir = context.getCacheDir();
        }

        // Deletion of the "image" directory runs on a FileDeleteThread so this lookup does not
        // wait on a recursive delete.
        File oldIconsDir = new File(iconsDir, "image");
        if (oldIconsDir.exists()) {
            new FileDeleteThread("deleteOldIconsDir", oldIconsDir).start();
        }

        iconsDir = new File(iconsDir, "icons");
        if (!iconsDir.exists()) {
            iconsDir.mkdirs();
        }

        return iconsDir;
    }

    @NonNull
    private static File getChannelIconsDir(Context context) {
        // Uses files storage rather than cache, so channel icons are kept when cache is cleared.
        // External storage is preferred, with internal storage as the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();

        dir = new File(dir, "channel_icons");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Created lazily on first use with the default locale and then reused; a later locale change
     * does not affect it.
     */
    private static NumberFormat numberFormat;
    public static String formatNumberedName(int number, String name) {
        StringBuilder sb = new StringBuilder();

        if (numberFormat == null)
            numberFormat = NumberFormat.getInstance();

        // Formats with the locale's grouping, so number 1234 and name "News" give "1,234. News" in
        // an English locale.
        sb.append(numberFormat.format(number));
        sb.append(". ");
        sb.append(name);
        return sb.toString();
    }

    public static String getDisplayName(Context context, ChannelOptions channel) {
        if (AppPreferences.getInstance(context).isShowChannelNumbers())
            return formatNumberedName(channel.getNumber(), channel.getName());
        return channel.getName();
    }

    /**
     * Strings that are not already http, https or ftp URLs are passed to URLUtil.guessUrl to turn
     * them into a URL.
     */
    public static String normalizeUrl(String url) {
        if (!isFtpUrl(url) && !URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            url = URLUtil.guessUrl(url);
        }
        return url;
    }

    public static boolean isFtpUrl(String urlString) {
        return urlString != null && urlString.length() >= 6 && urlString.regionMatches(true, 0, "ftp://", 0, 6);
    }

    /**
     * Checks that the file is in the channel icons dir, owned by this application.
     */
    public static boolean isInChannelIconsDir(Context context, String url) {
        if (!URLUtil.isFileUrl(url))
            return false;

        File dir = getChannelIconsDir(context);

        String urlPath = Uri.parse(url).getPath();
        if (urlPath == null)
            return false;

        File f;
        try {
            // A failure to resolve either path is treated as not inside the directory.
            dir = dir.getCanonicalFile();
            f = new File(urlPath).getCanonicalFile();
        } catch (IOException e) {
            return false;
        }

        // Walks up every ancestor, so files in subdirectories also count. File.equals compares
        // path strings, so both paths are made canonical above to be spelled alike.
        do {
            // Checking starts at the parent, so a URL naming the directory itself returns false.
            // The loop ends once getParentFile returns null past the root.
            f = f.getParentFile();
            if (dir.equals(f))
                return true;
        } while (f != null);

        return false;
    }

    public static boolean isLocalOrInvalidUrl(String url) {
        return !URLUtil.isValidUrl(url) ||
                URLUtil.isFileUrl(url) ||
                URLUtil.isContentUrl(url);
    }

    private static boolean isSmallScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Uses the smallest width, which does not change with rotation; a device whose smallest
        // width is 411dp counts as small, and one at 600dp does not.
        return config.smallestScreenWidthDp <= 500;
    }

    public static boolean isNotSmallScreen(Context context) {
        return !isSmallScreen(context);
    }

    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Unlike isSmallScreen, this reads the current width, so the same device can pass in
        // landscape and fail in portrait.
        return config.screenWidthDp >= 600;
    }

    public static boolean isHttpOrFtpUrl(String urlString) {
        return URLUtil.isValidUrl(urlString) || isFtpUrl(urlString);
    }

    public static boolean isCompactScreen(Context context) {
        return isSmallScreen(context);
    }

    public static boolean isCompactLayout(Context context) {
        return isSmallScreen(context);
    }

    public static boolean isWideLayout(Context context) {
        return !isSmallScreen(context);
    }

    public static void clearChannelIcons(Context context) {
        File dir = getChannelIconsDir(context);
        // Deletes only the direct entries of the channel icons directory; listFiles returns null
        // when the directory cannot be listed, and then nothing is done.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static CharSequence fromHtmlCompat(String text) {
        // From M on, the plain Html.fromHtml result is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Html.fromHtml(text);

        SpannableString htmlSpanned = new SpannableString(Html.fromHtml(text));

        int end = htmlSpanned.length();
        // On older releases every URLSpan is replaced by a UrlHelper.DefensiveURLSpan over the
        // same range with the same flags, so the text and the link targets stay as they were.
        URLSpan[] urlSpans = htmlSpanned.getSpans(0, end, URLSpan.class);
        if (urlSpans != null)
            for (URLSpan urlSpan : urlSpans) {
                int start = htmlSpanned.getSpanStart(urlSpan);
                end = htmlSpanned.getSpanEnd(urlSpan);
                int flags = htmlSpanned.getSpanFlags(urlSpan);

                htmlSpanned.removeSpan(urlSpan);
                htmlSpanned.setSpan(new UrlHelper.DefensiveURLSpan(urlSpan.getURL()), start, end, flags);
            }

        return htmlSpanned;
    }

    public static int logWarning(String tag, String msg) {
        return Log.w(tag, formatLogMessage(msg));
    }

    public static int logWarning(String tag, String msg, Throwable tr) {
        return Log.w(tag, formatLogMessage(msg), tr);
    }


    /**
     * The screen is used by touch: no D-pad or other key navigation drives the focus.
     */
    public static boolean isTouchMode(Context context) {
        return !DeviceUtils.hasKeyNavigation(context);
    }
}
