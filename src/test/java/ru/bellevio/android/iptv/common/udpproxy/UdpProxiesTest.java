package ru.bellevio.android.iptv.common.udpproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.parent.ParentalControlTest;
import ru.bellevio.android.iptv.common.provider.DataTestSupport;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.pro.ProxySetupActivity;

/** UDP proxies are added, edited, selected and deleted; a udp:// channel plays through the selected one. */
@RunWith(RobolectricTestRunner.class)
public class UdpProxiesTest {

    /**
     * Types name, host and port into the latest dialog and presses OK. It returns the dialog so
     * the caller can check whether it closed.
     */
    private static AlertDialog fill(String name, String host, String port) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.proxy_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.host)).setText(host);
        ((EditText) dialog.findViewById(R.id.port)).setText(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ParentalControlTest.idle();
        return dialog;
    }

    private static RoboMenuItem item(int id, ListView list, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, list.getItemIdAtPosition(position));
            }
        };
    }

    @Test
    public void proxiesAreManagedAndUdpChannelsPlayThroughTheSelectedOne() throws Exception {
        Application app = (Application) DataTestSupport.init();
        // The flag starts as false, so the single click on the switch must turn it on.
        AppPreferences.getInstance(app).setProxyUse(false);
        FragmentActivity activity = Robolectric.buildActivity(ProxySetupActivity.class,
                new Intent(app, ProxySetupActivity.class)).setup().get();
        ParentalControlTest.idle();
        UdpProxiesFragment fragment = (UdpProxiesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        activity.findViewById(R.id.switch_use).performClick();
        assertTrue(AppPreferences.getInstance(app).isProxyUse());

        ParentalControlTest.idle();
        activity.findViewById(R.id.add_button).performClick();
        ParentalControlTest.idle();
        // Empty host and port 70000, which is above the 65535 TCP/UDP limit, each fail validation.
        // The dialog stays open and both layouts show their error.
        AlertDialog dialog = fill("Home", "", "70000");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_udp_proxy_host_error),
                ((TextInputLayout) dialog.findViewById(R.id.input_layout_proxy_host)).getError().toString());
        assertEquals(app.getString(R.string.dialog_udp_proxy_port_error),
                ((TextInputLayout) dialog.findViewById(R.id.input_layout_proxy_port)).getError().toString());
        // The same open dialog is corrected and confirmed, which adds "Home".
        fill("Home", "127.0.0.1", "4022");
        activity.findViewById(R.id.menu_add).performClick();
        ParentalControlTest.idle();
        fill("Office", "10.0.0.2", "8000");
        ListView list = fragment.getListView();
        assertEquals(2, list.getCount());
        // After two additions, the preferences hold the host of "Office", the one added last.
        assertEquals("10.0.0.2", AppPreferences.getInstance(app).getProxyIpAddress());

        // Edit the first, then select it.
        int home = DataTestSupport.column(app, DataTestSupport.uris().udpProxiesUri(), "name", null).indexOf("Home");
        assertTrue(fragment.onContextItemSelected(item(R.id.menu_option_edit, list, home)));
        ParentalControlTest.idle();
        fill("Home", "127.0.0.1", "4023");
        // Only Home's port changes; the name filter must match exactly one row.
        assertEquals(Arrays.asList("4023"), DataTestSupport.column(app, DataTestSupport.uris().udpProxiesUri(),
                "port", "name=?", "Home"));
        // A click on the row selects it: the stored proxy id becomes that row's id and the port
        // becomes the edited 4023.
        list.performItemClick(list.getChildAt(home), home, list.getItemIdAtPosition(home));
        assertEquals(list.getItemIdAtPosition(home), IptvUtils.getProxyId(app));
        assertEquals(4023, AppPreferences.getInstance(app).getProxyPort());

        // A udp:// channel plays through the selected proxy.
        long playlist = ParentalControlTest.loadPlaylist(app,
                "#EXTM3U\n#EXTINF:-1 group-title=\"Udp\",Multicast\nudp://@239.0.0.1:1234\n"
                        + "#EXTINF:-1 group-title=\"Udp\",Web\nhttp://127.0.0.1:9/live/web.ts\n");
        FragmentActivity channels = ParentalControlTest.category(app, playlist, "Udp");
        Intent play = ParentalControlTest.clickChannel(app, channels, "Multicast");
        assertEquals("http://127.0.0.1:4023/udp/239.0.0.1:1234", play.getData().toString());
        // An http:// channel keeps its own url: the UDP proxy is for udp and rtp only.
        channels = ParentalControlTest.category(app, playlist, "Udp");
        assertEquals("http://127.0.0.1:9/live/web.ts",
                ParentalControlTest.clickChannel(app, channels, "Web").getData().toString());

        // Deleting the selected proxy selects the one left.
        assertTrue(fragment.onContextItemSelected(item(R.id.menu_option_delete, list, home)));
        ParentalControlTest.idle();
        assertEquals(1, list.getCount());
        assertEquals(list.getItemIdAtPosition(0), IptvUtils.getProxyId(app));
        assertEquals("10.0.0.2", AppPreferences.getInstance(app).getProxyIpAddress());
    }
}
