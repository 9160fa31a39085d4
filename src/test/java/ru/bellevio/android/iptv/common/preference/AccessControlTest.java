/*
 * Drives the settings screens under Robolectric to check the access control password from start to
 * end: setting it, the check boxes that lock single screens, the open window after a correct
 * entry, the drawer's hidden items and guarded playlists, and the reset. One test runs these steps
 * in order on one SettingsActivity and the shared default preferences, so each step relies on the
 * state the one before it left, such as the stored password and the access_control_lock_time
 * value. Each return to the main settings screen is followed by a pause-to-resume cycle of the
 * controller before the next click.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.pro.ChannelsActivity;
import ru.bellevio.android.iptv.pro.PlaylistsActivity;
import ru.bellevio.android.iptv.pro.ProxySetupActivity;

/**
 * A password locks the settings screens that its check boxes name, for 30 seconds after each
 * entry; in the drawer it hides the playlist URL and recordings and guards the playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {

    @Test
    public void passwordLocksTheCheckedScreens() throws Exception {
        // init clears the AppPreferences singleton and starts the provider; getInstance then
        // builds it over this application before any screen reads it.
        Application app = (Application) DataTestSupport.init();
        AppPreferences.getInstance(app);
        // setup() takes the activity through create, start and resume, so the main preference
        // screen is attached before the first click.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        SettingsActivity activity = controller.get();

        // Clicking the access control entry replaces the shown fragment; screen() idles the main
        // looper first, so the cast below sees the new screen and not the main one.
        SettingsScreensTest.screen(activity).findPreference("screen_access_control").performClick();
        AccessControlPreferenceFragment access = (AccessControlPreferenceFragment) SettingsScreensTest.screen(activity);
        access.findPreference("access_control_change_pin").performClick();
        // The same password is entered twice, and only after both entries is the lock expected to
        // report itself locked.
        ParentalControlTest.enterPin("secret");
        ParentalControlTest.enterPin("secret");
        assertTrue(AccessControlLock.getInstance(app).isLocked());
        // One click for each of the four check boxes; for the UDP proxies box the change is read
        // back through AppPreferences, which must see what the preference wrote.
        for (String key : new String[]{"access_control_lock_udp_proxies_settings", "access_control_hide_playlist_url",
                "access_control_lock_recording", "access_control_lock_playlist_settings"})
            ((TwoStatePreference) access.findPreference(key)).performClick();
        assertTrue(AppPreferences.getInstance(app).isAccessControlLockUdpProxiesSettings());

        // Back on the main screen the UDP proxies screen asks for the password.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Cycling the activity from pause back to resume, as leaving and returning to it would,
        // before the locked screen is tried.
        controller.pause().stop().restart().start().resume();
        SettingsScreensTest.screen(activity).findPreference("screen_udp_proxies").performClick();
        // Nothing has started yet: with the lock on, the click only brings up the password prompt.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A wrong entry gives back the incorrect-password message; a correct one gives null and
        // lets ProxySetupActivity start.
        assertEquals(app.getString(R.string.dialog_error_incorrect_password), ParentalControlTest.enterPin("wrong").toString());
        assertNull(ParentalControlTest.enterPin("secret"));
        assertEquals(ProxySetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Open for 30 seconds, on the app's clock (touch stores the app's now).
        long deadline = PreferenceManager.getDefaultSharedPreferences(app).getLong("access_control_lock_time", 0);
        AccessControlLock.getInstance(app).touch();
        // touch overwrites the key with the current time, so the earlier value minus the new one
        // is the open window: 30 000 ms, allowed to be off by 2 000 ms for the time the steps in
        // between took.
        assertEquals(30_000L, deadline - PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("access_control_lock_time", 0), 2_000);
        // Writing the earlier value back restores the open window that touch replaced.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("access_control_lock_time", deadline).commit();

        // Within 30 seconds it opens at once; after them it asks again.
        controller.pause().stop().restart().start().resume();
        SettingsScreensTest.screen(activity).findPreference("screen_udp_proxies").performClick();
        assertEquals(ProxySetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // touch stores the current time, which closes the window, so the next click must ask for
        // the password again.
        AccessControlLock.getInstance(app).touch();
        controller.pause().stop().restart().start().resume();
        SettingsScreensTest.screen(activity).findPreference("screen_udp_proxies").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The drawer hides the playlist URL and the recordings, and asks the password before the playlists.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-channel playlist gives ChannelsActivity something to open with, so its drawer can
        // be checked.
        ParentalControlTest.loadPlaylist(app, "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/1\n");
        FragmentActivity main = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent(app, ChannelsActivity.class)).setup().get();
        ParentalControlTest.idle();
        NavigationView drawer = main.findViewById(R.id.navigation);
        // With the playlist URL hidden, the header's description view is gone, and with recordings
        // locked their menu item is hidden.
        assertEquals(View.GONE, drawer.getHeaderView(0).findViewById(R.id.description).getVisibility());
        assertFalse(drawer.getMenu().findItem(R.id.menu_recordings).isVisible());
        // Earlier started activities are cleared, so the next read sees only what the playlists
        // item starts.
        shadowOf(app).clearNextStartedActivities();
        // The drawer item is performed as a click; with the playlist lock on, nothing starts until
        // the password is entered.
        drawer.getMenu().performIdentifierAction(1, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ParentalControlTest.enterPin("secret"));
        assertEquals(PlaylistsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Reset on the access control screen (which asks the password) drops the password and the locks.
        SettingsScreensTest.screen(activity).findPreference("screen_access_control").performClick();
        // The access control screen itself asks for the password before it opens.
        assertNull(ParentalControlTest.enterPin("secret"));
        access = (AccessControlPreferenceFragment) SettingsScreensTest.screen(activity);
        access.findPreference("access_control_reset_parental_control_pin_code").performClick();
        // The reset asks for confirmation in the dialog tagged ac_dialog, and the positive button
        // gives it.
        SettingsScreensTest.click(SettingsScreensTest.dialog(activity, "ac_dialog"), android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccessControlLock.getInstance(app).isLocked());
        assertFalse(AppPreferences.getInstance(app).isAccessControlLockUdpProxiesSettings());
        // The check box on the shown screen is read as well, so the reset must reach both the
        // stored preference and what the screen shows.
        assertFalse(((TwoStatePreference) SettingsScreensTest.screen(activity)
                .findPreference("access_control_lock_udp_proxies_settings")).isChecked());
    }
}
