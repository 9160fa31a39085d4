/*
 * Shows or hides a mini controller container in a host activity, swaps its visibility with an
 * optional ad frame, and adds a Cast menu entry. The constructor works out barVisible from cast
 * availability and a preference flag, restores the container's visibility from a saved bundle, and
 * builds a CastPlaybackSync whose consumer sends playback changes back into onPlayerChanged.
 * onResume and onPause add and remove that sync as a service callback, but only while barVisible
 * is true. A preference listener recomputes the flag and invalidates the menu. release drops both
 * the sync and the listener registered in the constructor.
 */
package ru.bellevio.android.iptv.common.chromecast;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * Shows the Cast mini controller bar and the Cast menu item in an activity.
 */
public class ChromecastBar
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created once with a PlayerConsumer that points back at this bar, so its updates arrive in
     * onPlayerChanged.
     */
    private final CastPlaybackSync castCallback;
    private final FragmentActivity activity;
    private final View miniControllerContainer;
    private final ChromecastService chromecastService;
    private final View adFrame;

    /**
     * Gates callback registration and menu inflation. Only restoreState recomputes it;
     * setBarVisible does not, so it can differ from the container's actual visibility.
     */
    private boolean barVisible;

    public ChromecastBar(FragmentActivity activity, Bundle savedState) {
        this.activity = activity;

        chromecastService = ChromecastService.getInstance(activity);

        // Needs chromecastService to be assigned first, but needs none of the views looked up
        // below.
        restoreState();

        miniControllerContainer = activity.findViewById(R.id.cast_mini_controller_container);
        adFrame = activity.findViewById(R.id.ad_frame);

        // With no saved bundle, the container keeps its layout visibility until the first playback
        // update. With a bundle that lacks the key, the bar is shown.
        if (savedState != null) {
            setBarVisible(savedState.getBoolean("miniBarVisibility", true));
        }

        castCallback = new CastPlaybackSync(activity, new PlayerConsumer(this));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void restoreState() {
        barVisible = chromecastService.isCastAvailable()
                && AppPreferences.getInstance(activity).isChromecastEnabled();
    }

    /**
     * The container and the ad frame are kept mutually exclusive: showing the bar hides the ad and
     * hiding it shows the ad. The layout may have no ad frame, which is why it is null-checked.
     */
    private void setBarVisible(boolean visible) {
        miniControllerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (adFrame != null) {
            adFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A non-null playback shows the bar and null hides it.
     */
    public void onPlayerChanged(PlayCommand playback) {
        setBarVisible(playback != null);
    }

    public void release() {
        castCallback.release();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Guarded by the same flag as onResume, so the callback is only removed when it could have
     * been added.
     */
    public void onPause() {
        if (barVisible) {
            ChromecastService.getInstance(activity).removeCallback(castCallback);
        }
    }

    public void onResume() {
        if (barVisible) {
            ChromecastService.getInstance(activity).addCallback(castCallback, true);
        }
    }

    /**
     * Stores the container's real visibility, not barVisible, under the key the constructor reads
     * back.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("miniBarVisibility", miniControllerContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Runs again after onSharedPreferenceChanged invalidates the options menu, so the item follows
     * the current flag.
     */
    public void inflateMenu(MenuInflater inflater, Menu menu) {
        if (barVisible) {
            inflater.inflate(R.menu.chromecast_menu, menu);

            ChromecastService service = chromecastService;
            Activity activity = this.activity;
            Objects.requireNonNull(service);
            com.google.android.gms.cast.framework.a.a(activity.getApplicationContext(),
                menu, R.id.menu_chromecast);
        }
    }

    /**
     * Only the chromecast_enabled key triggers a recompute; changes to any other preference are
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("chromecast_enabled".equals(key)) {
            restoreState();
            // Show/Hide chromecast menu item.
            activity.invalidateOptionsMenu();
        }
    }
}
