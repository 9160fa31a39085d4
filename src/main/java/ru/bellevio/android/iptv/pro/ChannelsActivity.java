/*
 * Shows the channel list for the current playlist, checks the licence on a fresh start, and can
 * autoplay the last channel. handleIntent picks the playlist from a VIEW intent or falls back to
 * the last used one, and decides whether autoplay is allowed. Autoplay then waits in AutoplayGate
 * until both refreshCurrentPage and onResult have fired. It runs once, and it is cancelled by a
 * status change. Opening a channel follows the same HTTP-service-or-player choice as the category
 * screen.
 */
package ru.bellevio.android.iptv.pro;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.IptvChannelsActivity;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.loader.ChannelLoader;
import ru.bellevio.android.iptv.common.loader.LoadResult;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.service.http.HttpServerController;
import ru.bellevio.android.iptv.common.service.http.HttpServerService;
import ru.bellevio.android.iptv.common.service.http.HttpServiceCallbacks;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.PlaylistLauncher;
import ru.bellevio.android.iptv.pro.license.LicenseChecker;
import ru.bellevio.android.iptv.pro.license.LicenseMarker;

public class ChannelsActivity extends IptvChannelsActivity implements HttpServiceCallbacks {

    private final static String TAG = ChannelsActivity.class.getSimpleName();

    /**
     * Survives recreation, saved as its inverse under "autoplay_disabled".
     */
    private boolean autoplayEnabled = false;
    private LicenseMarker licenseController;

    /**
     * While set, openChannel ignores every request.
     */
    boolean redirecting;

    private AutoplayGate autoplayGate = new AutoplayGate();

    @Override
    public void openSchedule(
            long channelId,
            int positionInCategory,
            String channelName,
            boolean needLoadPlaylist) {
        ScheduleActivity.start(this, channelName, getPlaylistId(), channelId);
    }

    @Override
    public void refreshCurrentPage() {
        super.refreshCurrentPage();
        autoplayGate.onChannelsReady();
    }

    @Override
    public void onStatusChanged(String status) {
        super.onStatusChanged(status);
        // Any status change cancels a pending autoplay.
        autoplayEnabled = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaskQueue.getInstance().queueMessage("/Channels");

        if (savedInstanceState != null) {
            // A missing key reads as disabled, so autoplay stays off unless it was explicitly
            // saved as enabled. handleIntent and the licence check run only on a fresh start.
            autoplayEnabled = !savedInstanceState.getBoolean("autoplay_disabled", true);
        } else {
            handleIntent(getIntent());

            ChannelsLicenseCallback channelsLicenseCallback = new ChannelsLicenseCallback(this);

            LicenseChecker licenseChecker = new LicenseChecker(channelsLicenseCallback);
            licenseController = licenseChecker;
            licenseChecker.checkLicense(this);
        }
    }

    /**
     * Runs from onCreate and from onNewIntent. Without a playlist from the intent or from history,
     * it opens the main activity and leaves autoplay unchanged.
     */
    private void handleIntent(Intent intent) {
        boolean autoplayDisabled = false;

        String playlistUrl = null;
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.i(TAG, "Received intent: " + intent);
            Playlist playlist = PlaylistLauncher.parsePlaylist(this, intent);
            if (playlist != null) {
                // The playlist is passed with the application's maximum history size plus one.
                selectPlaylist(
                        playlist,
                        ((IptvApplication) getApplication()).getMaxHistorySize() + 1
                );
                // The data is cleared after use, so later reads of this intent no longer see the
                // playlist URI.
                intent.setData(null);
                playlistUrl = playlist.getUrl();
            }

            // The "autoplay_disabled" extra is read only from VIEW intents.
            autoplayDisabled = intent.getBooleanExtra("autoplay_disabled", false);
        }

        if (playlistUrl == null) {
            playlistUrl = PlaylistRepository.getInstance(this).getLastPlaylistUrl();
        }

        if (playlistUrl == null) {
            openMainActivity();
        } else if (!autoplayDisabled) {
            // Autoplay follows the user preference for playing the last channel.
            autoplayEnabled = AppPreferences.getInstance(this).isAutoplayLastChannel();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            stopService(new Intent(this, HttpServerService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        HttpServerController.removeCallbacks(this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        HttpServerController.addCallbacks(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored inverted, so a restore that finds no key defaults to disabled.
        outState.putBoolean("autoplay_disabled", !autoplayEnabled);
    }

    @Override
    public void onResult(LoadResult result) {
        super.onResult(result);
        // Together with refreshCurrentPage, this supplies one of the two signals that AutoplayGate
        // waits for.
        autoplayGate.onPlaylistReady(result);
    }

    @Override
    public void playFromIntent(Intent intent) {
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
        return R.layout.activity_channels;
    }

    @Override
    protected String processErrorMessage(String msg) {
        // Appends the advice to use a valid playlist after a blank line.
        String formatString = "%s\n\n%s";
        return String.format(formatString, msg, getString(R.string.use_valid_playlist));
    }

    @Override
    protected void openChannel(PlayCommand command) {
        if (redirecting)
            return;

        Uri uri = command.getUri();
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

    // Starts autoplay once both the playlist and the channels are loaded
    private class AutoplayGate {
        boolean channelsReady;
        boolean playlistReady;

        /**
         * Returns unless autoplay is enabled and both flags are set. It then clears all three, so
         * one pair of signals triggers at most one load. The channel number is the stored last
         * number only when the playlist id is not -1 and matches the stored last playlist id;
         * otherwise it is 1.
         */
        private void tryAutoplay(long playlistId) {
            if (!autoplayEnabled || !channelsReady || !playlistReady) {
                return;
            }

            channelsReady = false;
            playlistReady = false;

            autoplayEnabled = false;

            int number = 1;
            if (playlistId != -1 && playlistId == AppPreferences.getInstance(ChannelsActivity.this).getLastPlaylistId()) {
                number = AppPreferences.getInstance(ChannelsActivity.this).getLastChannelNumber();
            }

            ChannelLoader.load(
                    ChannelsActivity.this,
                    ChannelsActivity.this,
                    playlistId,
                    number,
                    Page.categories(),
                    1,
                    null);
        }

        /**
         * Called from refreshCurrentPage; it sets playlistReady and checks using the activity's
         * playlist id.
         */
        public void onChannelsReady() {
            this.playlistReady = true;

            tryAutoplay(getPlaylistId());
        }

        /**
         * Called from onResult; it sets channelsReady and checks using the result's playlist id.
         */
        void onPlaylistReady(LoadResult result) {
            this.channelsReady = true;

            tryAutoplay(result.getPlaylistId());
        }
    }
}
