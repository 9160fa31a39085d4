/*
 * Builds and posts the playback service's foreground notification and keeps the channel logo shown
 * in it. Callers ask for a refresh through requestNotificationUpdate, which queues message 2 on a
 * Handler. handleMessage then picks a recording, transcoding or playing layout and passes it to
 * showForeground under id 101, or cancels that notification when there is no play command. For the
 * playing layout it queues message 1, which runs loadIcon on the AsyncRunner; the bitmap comes
 * back through setBitmap, which reposts the notification. currentUrl and currentBitmap form a
 * one-entry logo cache shared by these steps.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import epg.cache.Program;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.icon.IconUrlResolver;
import ru.bellevio.android.iptv.common.player.compat.SdkVersions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.util.AsyncRunner;
import ru.bellevio.android.iptv.common.util.FileUtils;

/**
 * Manages notifications for playback status
 */
public class PlaybackNotificationManager {

    private static final String LOG_TAG = "u3";

    /**
     * Owning service. It supplies the current command, player state, media session and foreground
     * posting.
     */
    private final PlaybackService service;
    /**
     * Background runner for logo downloads started by message 1; shut down by cancelBitmapLoad.
     */
    private final AsyncRunner bitmapLoader = new AsyncRunner();
    /**
     * Created without an explicit Looper, so it uses the constructing thread's Looper. Messages 1
     * and 2 and the cache writes they cause all run on that thread.
     */
    private final Handler handler = new Handler(new NotificationMessageCallback(this));

    /**
     * Fallback large icon. setBitmap always sets it equal to currentBitmap, so when message 2
     * clears currentBitmap for a new channel, this still holds the previous logo until the new one
     * arrives.
     */
    private Bitmap defaultBitmap;
    private Bitmap currentBitmap;
    /**
     * Icon id of the logo being shown or loaded. loadIcon and setBitmap compare against it.
     */
    private String currentUrl;

    PlaybackNotificationManager(PlaybackService service) {
        this.service = service;
    }

    /**
     * Recording layout: ongoing and silent, with a single stop action (code 3) and the record
     * indicator as small icon. Returns null when there is no play command.
     */
    private Notification buildRecordNotification(NotificationCompat.Builder builder) {
        PlayCommand info = service.getCurrentCommand();
        if (info == null)
            return null;

        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle();
        // Attaching the session token ties the media style to the service's MediaSession.
        style.setMediaSession(service.getMediaSession().getSessionToken());

        final Notification notification = builder
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent())
                .setContentTitle(FileUtils.getDisplayName(service, info.getChannelOptions()))
                .setContentText(service.getString(R.string.record_notification))
                .setSmallIcon(R.drawable.record_indicator)
                .setStyle(style)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setDefaults(0)
                .setOngoing(true)
                .addAction(createAction(R.drawable.cast_ic_mini_controller_stop, service.getString(R.string.record_stop), 3))
                .build();

        // Cleared again on the built object as well as through setDefaults(0), so no default
        // sound, vibration or light flags remain.
        notification.defaults = 0;
        return notification;
    }

    /**
     * Transcoding layout, chosen by handleMessage while isCastingVlc is true. It has the same
     * ongoing, silent settings as the recording layout and a disconnect action (code 3), and
     * returns null when there is no play command.
     */
    private Notification buildTranscodingNotification(NotificationCompat.Builder builder) {
        PlayCommand info = service.getCurrentCommand();
        if (info == null)
            return null;

        int text = service.getCurrentCommand() != null ? R.string.cast_transcoding : R.string.cast_transcoding_idle;

        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(service.getMediaSession().getSessionToken());

        final Notification notification = builder
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent())
                .setContentTitle(FileUtils.getDisplayName(service, info.getChannelOptions()))
                .setContentText(service.getString(text))
                .addAction(createAction(R.drawable.cast_ic_notification_disconnect,
                    service.getString(R.string.cast_notification_disconnect), 3))
                .setSmallIcon(R.drawable.ic_transcoding)
                .setStyle(style)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setDefaults(0)
                .setOngoing(true)
                .build();

        notification.defaults = 0;
        return notification;
    }

    /**
     * Playing notification with actions in the order previous (4), play/pause (1 or 2), disconnect
     * (3) and next (5). Returns null without a play command.
     */
    private Notification buildPlayingNotification(NotificationCompat.Builder builder) {
        PlayCommand info = service.getCurrentCommand();
        if (info == null)
            return null;

        // Falls back when the current channel's logo is not loaded yet. Both fields may be null,
        // in which case setLargeIcon gets null and no large icon is shown.
        Bitmap bitmap = currentBitmap != null ? currentBitmap : defaultBitmap;

        // When the player state equals 4, the middle button shows pause and sends action 2; every
        // other state shows play and sends action 1.
        boolean transcode = service.requirePlayer().getPlayerState() == 4;

        int resId;
        int action;
        String text;
        if (transcode) {
            resId = R.drawable.cast_ic_notification_pause;
            action = 2;
            text = service.getString(R.string.cast_pause);
        } else {
            resId = R.drawable.cast_ic_notification_play;
            action = 1;
            text = service.getString(R.string.cast_play);
        }

        NotificationCompat.Action playAction =
                createAction(resId, text, action);

        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(service.getMediaSession().getSessionToken());

        // The content text comes from the current programme in the app's TV-guide holder when one
        // is present; otherwise no content text is set on the builder.
        CurrentProgramHolder epgInfo = (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
        if (epgInfo != null) {
            Program program = epgInfo.getCurrentProgram().getCurrent();
            if (program != null)
                builder.setContentText(program.getTitle());
        }

        // Small icon, ongoing flag and alert settings match the other layouts. Together with
        // setOnlyAlertOnce, reposting under id 101 updates the notification without a new alert.
        final Notification notification = builder
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentTitle(FileUtils.getDisplayName(service, info.getChannelOptions()))
            .setContentIntent(createContentIntent())
            .setLargeIcon(bitmap)
            .setStyle(style)
            .addAction(createAction(R.drawable.cast_ic_notification_skip_prev,
                    service.getString(R.string.cast_skip_prev), 4))
            .addAction(playAction)
            .addAction(createAction(R.drawable.cast_ic_notification_disconnect,
                    service.getString(R.string.cast_notification_disconnect), 3))
            .addAction(createAction(R.drawable.cast_ic_notification_skip_next,
                    service.getString(R.string.cast_skip_next), 5))
            .setSmallIcon(R.drawable.ic_transcoding)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setSound(null)
            .setDefaults(0)
            .setOngoing(true)
            .build();

        notification.defaults = 0;
        return notification;
    }

    /**
     * Tapping the notification opens the app's main activity. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance at the top of the task instead of stacking a new one.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(service, IptvApplication.get(service).getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);

        int flags;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= 23) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 2 keeps this PendingIntent apart from the action PendingIntents, which use
        // request code 1.
        return PendingIntent.getActivity(service, 2, intent, flags);
    }

    @TargetApi(26)
    @NonNull
    private String createNotificationChannel() {
        NotificationManager noMan = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        String playbackChannel = "iptv_playback";
        // getNotificationChannel returns null until the channel exists, so only the first call
        // creates it and later calls reuse it.
        if (noMan != null && noMan.getNotificationChannel(playbackChannel) == null) {
            NotificationChannel channel=
                    new NotificationChannel(playbackChannel, "Playback channel", NotificationManager.IMPORTANCE_LOW);
            noMan.createNotificationChannel(channel);
        }

        return playbackChannel;
    }

    /**
     * Each button sends an Intent to PlaybackService, with the action string obtained from
     * intentAction. The builders use code 1 for play, 2 for pause, 3 for stop or disconnect, 4 for
     * previous and 5 for next.
     */
    private NotificationCompat.Action createAction(int icon, String title, int intentAction) {
        Intent intent = new Intent(service, PlaybackService.class);
        intent.setAction(com.google.firebase.crashlytics.h.j.l0.r(intentAction));
        int flags = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // All action PendingIntents share request code 1. They stay distinct because the Intent
        // action takes part in Intent equality.
        final PendingIntent deleteIntent = PendingIntent.getService(service, 1, intent, flags);

        return new NotificationCompat.Action.Builder(
                icon,
                title,
                deleteIntent)
                .build();
    }

    /**
     * Always rebuilds the playing layout and posts it as foreground id 101; it does nothing when
     * there is no play command. Called from message 2's playing branch and from setBitmap.
     */
    private void updateNotification() {
        NotificationCompat.Builder builder;
        // Older SDKs have no channels, so the builder is created without a channel id.
        if (SdkVersions.SUPPORTS_NOTIFICATION_CHANNELS) {
            builder = new NotificationCompat.Builder(service, createNotificationChannel());
        } else {
            builder = new NotificationCompat.Builder(service);
        }

        Notification notification = buildPlayingNotification(builder);

        if (notification != null)
            service.showForeground(notification, 101);
    }

    /**
     * Shuts down the background runner that message 1 uses for logo downloads.
     */
    public void cancelBitmapLoad() {
        bitmapLoader.shutdown();
    }

    /**
     * Message 1 loads the icon for the URL in msg.obj on the loader, and the result goes to
     * setBitmap. Message 2 refreshes the notification, checking recording first, then transcoding,
     * then playing (cast or local). Every message reports as handled.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String url = (String) msg.obj;
                // The download runs on the loader rather than the handler thread. The callback
                // carries the URL along so setBitmap can tell which logo the result belongs to.
                bitmapLoader.callAndDeliver(new BitmapLoadCallable(this, url),
                        new BitmapResultCallback(this, url));
                return true;

            case 2:
                PlayCommand info = service.getCurrentCommand();
                if (info != null) {
                    // Recording is checked before casting, so an active recording always gets the
                    // record layout even while casting through VLC.
                    if (service.requirePlayer().isRecording()) {

                        NotificationCompat.Builder builder;
                        if (SdkVersions.SUPPORTS_NOTIFICATION_CHANNELS) {
                            builder = new NotificationCompat.Builder(service, createNotificationChannel());
                        } else {
                            builder = new NotificationCompat.Builder(service);
                        }

                        Notification notification = buildRecordNotification(builder);
                        service.showForeground(notification, 101);
                        return true;
                    } else if (service.isCastingVlc()) {
                        NotificationCompat.Builder builder;
                        if (SdkVersions.SUPPORTS_NOTIFICATION_CHANNELS) {
                            builder = new NotificationCompat.Builder(service, createNotificationChannel());
                        } else {
                            builder = new NotificationCompat.Builder(service);
                        }

                        Notification notification = buildTranscodingNotification(builder);
                        service.showForeground(notification, 101);
                        return true;
                    } else {
                        // Casting or playing locally. Posted before the logo download, so the
                        // notification appears with whatever bitmap is already held.
                        updateNotification();

                        String iconUrl = info.getChannelOptions().getIconId();
                        if (iconUrl != null) {
                            // Same logo already loaded: there is nothing to fetch, and the
                            // notification just posted already shows it.
                            if (iconUrl.equals(currentUrl) && currentBitmap != null) {
                                return true;
                            }

                            // Switching logos. With currentBitmap cleared, the next builds fall
                            // back to defaultBitmap (the previous logo) until setBitmap delivers
                            // the new one.
                            currentUrl = iconUrl;
                            currentBitmap = null;
                            // hasMessages matches the object by identity, so this only skips a
                            // queued request that carries this same String instance.
                            if (!handler.hasMessages(1, iconUrl))
                                handler.sendMessage(handler.obtainMessage(1, iconUrl));
                            return true;

                        } else {
                            // No logo for this channel: queued loads are dropped, while currentUrl
                            // and both bitmaps keep their old values.
                            handler.removeMessages(1);
                            return true;
                        }
                    }
                }

                // Reached with no play command.
                service.cancelNotification(101, "iptv_playback");
                return true;
            default:
                return true;
        }
    }

    /**
     * Runs on the loader thread through BitmapLoadCallable. Returns the held bitmap for an
     * unchanged URL. Otherwise it downloads, returning null on any failure after logging it. The
     * cache fields are set on the handler's thread alone (message 2 and setBitmap).
     */
    public Bitmap loadIcon(String url) {
        // Returns the cached bitmap without a network request when a load for the logo already
        // held reaches the loader again.
        if (url.equals(currentUrl) && currentBitmap != null)
            return currentBitmap;

        InputStream webStream = null;
        Bitmap result = null;
        try {
            // The icon id is turned into the download URL by IconUrlResolver with size argument
            // 480; the value passed in is never fetched directly.
            final String smallIconUrl = IconUrlResolver.getInstance(service).getTransparentIconUrl(url, 480);
            URL imageUrl = new URL(smallIconUrl);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            webStream = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, so undecodable content ends up
            // the same as a failed download.
            result = BitmapFactory.decodeStream(webStream);
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an error thrown by getInputStream, is only
            // logged, and null is returned.
            Log.w(LOG_TAG, "Error loading icon", e);
        } finally {
            if (webStream != null) {
                try {
                    webStream.close();
                } catch (IOException e) {
                    // Intentionally blank
                }
            }
        }

        return result;
    }

    /**
     * Stores the result as both current and fallback, then reposts the playing notification. A
     * null result clears both. A result for a logo that is no longer current (the channel changed
     * while it loaded) is dropped.
     */
    public void setBitmap(String url, Bitmap bitmap) {
        // Example: logo A is requested, then the user switches to channel B, so currentUrl becomes
        // B. When A's bitmap arrives, this check fails and the bitmap is ignored.
        if (!url.equals(currentUrl))
            return;
        currentBitmap = bitmap;
        defaultBitmap = bitmap;
        // Reposts so the new large icon appears. updateNotification always builds the playing
        // layout.
        updateNotification();
    }

    /**
     * Coalesces refresh bursts. A request made while message 2 is still queued is dropped, and the
     * queued message reads the latest state when it runs.
     */
    void requestNotificationUpdate() {
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
    }
}
