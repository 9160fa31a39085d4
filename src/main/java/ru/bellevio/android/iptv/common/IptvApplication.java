package ru.bellevio.android.iptv.common;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.analytics.FirebaseTracker;
import ru.bellevio.android.iptv.common.loader.TvgImportManager;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.libvlc.ChromecastConnector;
import ru.bellevio.android.iptv.common.util.FileChooser;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.util.InetReceiver;
import ru.bellevio.android.iptv.common.util.ThemeManager;

/**
 * Base application: the flavour (see the pro subclass) supplies the activity classes, the settings
 * screens and the history limit; this class does the start-up that only the application can do.
 */
public abstract class IptvApplication extends Application {

    /**
     * Application state marker read by the config import before it restarts the task.
     */
    public static int STATE;

    public static IptvApplication get(Context context) {
        return (IptvApplication) context.getApplicationContext();
    }

    public static IptvApplication getInstance(Context context) {
        return get(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeManager.applyStoredTheme(this);
        // Connectivity listeners (player, Chromecast) need a receiver instance before they register.
        registerReceiver(new InetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Analytics.getInstance().setTracker(new FirebaseTracker(this));
        FileChooser.init(this);
        ChromecastConnector.init(this);
        PlaybackServiceConnector.bind(this);
        // Created on the main thread: its TV-guide source observer needs a looper.
        TvgImportManager.getInstance(this);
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

    /**
     * The activity that playlists are handed to (ACTION_VIEW) and that a restarted task opens.
     */
    public Class getMainActivityClass() {
        return getChannelsActivityClass();
    }

    /**
     * The activity that shows the channels of one category.
     */
    public Class getActivityClass() {
        return getCategoryActivityClass();
    }

    /**
     * The screen that the proxy setup dialog opens.
     */
    public Class getSettingsActivityClass() {
        return getProxySetupActivityClass();
    }

    public int getAppId() {
        return isLiteVersion() ? 0 : 1;
    }

    public boolean isRecordingMenuVisible() {
        return true;
    }

    public boolean isUpdatesSupported() {
        return !isLiteVersion();
    }

    public boolean isUpdateEnabled() {
        return isUpdatesSupported();
    }

    public void onScreenOpened() {
    }

    public void handleActivity(Activity activity) {
    }

    /**
     * Restarts the task at the main activity, so settings that apply at start (language, font
     * size) take effect.
     */
    public void restart() {
        Intent intent = Intent.makeRestartActivityTask(
                new Intent(this, getMainActivityClass()).getComponent());
        startActivity(intent);
    }
}
