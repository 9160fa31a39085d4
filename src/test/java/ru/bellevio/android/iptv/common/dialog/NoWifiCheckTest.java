/*
 * Starts ChannelsActivity under Robolectric with a chosen active network type and looks among its
 * fragments for the no-Wi-Fi dialog. The test turns Wi-Fi off and shows that Ethernet keeps the
 * dialog away while a mobile network brings it up. Ticking the dialog's checkbox before pressing
 * the negative button clears the stored check, so later starts show nothing.
 */
package ru.bellevio.android.iptv.common.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.pro.ChannelsActivity;

/** With the Wi-Fi check on and neither Wi-Fi nor Ethernet, the channels screen shows the no-Wi-Fi dialog. */
@RunWith(RobolectricTestRunner.class)
public class NoWifiCheckTest {

    /**
     * Builds a fresh activity on each call and idles through ParentalControlTest so queued work
     * runs; returns null when no NoWifiDialog fragment was added.
     */
    private static NoWifiDialog start(Application app) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent(app, ChannelsActivity.class)).setup().get();
        ParentalControlTest.idle();
        return (NoWifiDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoWifiDialog).findFirst().orElse(null);
    }

    /**
     * Sets a connected, available network of the given type as active; this state persists across
     * later start calls.
     */
    private static void network(Application app, int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @Test
    public void dialogShowsWithoutWifiUntilTurnedOff() throws Exception {
        Application app = (Application) DataTestSupport.init();
        // DataTestSupport.init leaves the check enabled, which the dialog needs in order to
        // appear.
        assertTrue(AppPreferences.getInstance(app).isCheckWifiState());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        network(app, ConnectivityManager.TYPE_ETHERNET);
        assertNull(start(app));

        network(app, ConnectivityManager.TYPE_MOBILE);
        DialogFragment dialog = start(app);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        ((CheckBox) alert.findViewById(R.id.not_show_again)).setChecked(true);
        // With the checkbox ticked, the negative button is expected to turn the preference off
        // once the looper is idled.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ParentalControlTest.idle();
        assertFalse(AppPreferences.getInstance(app).isCheckWifiState());
        // The network is still mobile, so null here comes from the cleared preference alone.
        assertNull(start(app));
    }
}
