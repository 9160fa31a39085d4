/*
 * Checks on request whether the device is on Wi-Fi or Ethernet and, if it is not and Wi-Fi cannot
 * take over, shows a NoWifiDialog. The WifiManager is fetched once in the constructor, and each
 * check first consults the user's preference.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.dialog.NoWifiDialog;

public class NetworkChecker {
    private final WifiManager wifiManager;

    public NetworkChecker(Context context) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void checkNetworkConnection(FragmentActivity activity) {
        // Does nothing when the user has turned the Wi-Fi state check off.
        if (!AppPreferences.getInstance(activity).isCheckWifiState())
            return;

        ConnectivityManager connManager =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWifiConnected = false;
        NetworkInfo net = connManager.getActiveNetworkInfo();
        // Only a network that is connected or connecting counts, and both Wi-Fi and Ethernet are
        // accepted as good enough.
        if (net != null && net.isConnectedOrConnecting()) {
            int type = net.getType();

            isWifiConnected =
                    type == ConnectivityManager.TYPE_WIFI ||
                    type == ConnectivityManager.TYPE_ETHERNET;
        }

        if (!isWifiConnected) {
            // With mobile data active, the dialog still stays hidden if the Wi-Fi radio is on and
            // holds an address. It is shown only when Wi-Fi is off, or on without an IP address,
            // where getIpAddress returns 0.
            boolean show = !wifiManager.isWifiEnabled();
            if (!show) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null || wifiInfo.getIpAddress() == 0)
                    show = true;
            }

            if (show) {
                IptvUtils.showDialog(
                        activity.getSupportFragmentManager(),
                        new NoWifiDialog());
            }
        }
    }
}
