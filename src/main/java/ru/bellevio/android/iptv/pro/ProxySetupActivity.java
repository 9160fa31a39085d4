/*
 * Single-pane screen that hosts the UDP proxy list and sets its title to the proxy setup string
 * once created.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.BaseSinglePaneActivity;
import ru.bellevio.android.iptv.common.udpproxy.UdpProxiesFragment;

public class ProxySetupActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new UdpProxiesFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.proxy_setup);
    }
}
