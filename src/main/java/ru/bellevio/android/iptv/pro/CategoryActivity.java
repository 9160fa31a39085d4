/*
 * Hosts the channel category screen, whose list container is channels_fragment_container. It
 * records an analytics page message on creation and registers for HTTP server callbacks while
 * resumed. Channels are played either through the local HTTP server service or by launching the
 * player directly. The HTTP service is stopped only when the activity is finishing.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ru.bellevio.android.iptv.common.BaseCategoryActivity;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.service.http.HttpServerController;
import ru.bellevio.android.iptv.common.service.http.HttpServerService;
import ru.bellevio.android.iptv.common.service.http.HttpServiceCallbacks;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class CategoryActivity extends BaseCategoryActivity implements HttpServiceCallbacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskQueue.getInstance().queueMessage("/Category");
    }

    @Override
    protected int getContainerId() {
        return R.id.channels_fragment_container;
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false on a configuration change, so the service keeps running across
        // recreation.
        if (isFinishing()) {
            stopService(new Intent(this, HttpServerService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so callbacks arrive only
        // while the screen is resumed.
        HttpServerController.removeCallbacks(this);
    }

    @Override
    protected void onResume() {
        HttpServerController.addCallbacks(this);
        super.onResume();
    }

    @Override
    public void playFromIntent(Intent intent) {
        // A null command from an unparsable intent is ignored.
        PlayCommand command = PlayCommand.parseIntent(intent);
        if (command != null) {
            PlayerLauncher.INSTANCE.launch(this, command);
        }
    }

    @Override
    public void onPlaylistUpdated() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void openChannel(PlayCommand command) {
        Uri uri = command.getUri();
        // The stream goes through HttpServerService only when restore-on-error is enabled, the URI
        // is a non-playlist HTTP address, and direct playback is off. The command is written into
        // the service intent along with the URI.
        if (AppPreferences.getInstance(this).isRestoreConnectionOnErrors() && IptvUtils.isNonPlaylistHttp(uri)
                && !AppPreferences.getInstance(this).isDirectPlayback()) {
            Intent intent = new Intent(this, HttpServerService.class);
            intent.setData(uri);
            command.writeToIntent(intent);
            startService(intent);
        } else {
            PlayerLauncher.INSTANCE.launch(this, command);
        }
    }

    @Override
    public void openSchedule(long playlistId, int position, String channelName, boolean ignored) {
        ScheduleActivity.start(this, channelName, getPlaylistId(), playlistId);
    }
}
