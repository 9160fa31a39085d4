/*
 * A process-wide singleton that tracks whether a cast session is connected and turns a PlayCommand
 * into a remote load request. The constructor decides once whether casting is available. It then
 * registers a listener group with the session manager and, if a session already exists, replays
 * two session callbacks so the connected state is right from the start. startCast builds metadata,
 * picks a content type from MIME_TYPES, attaches customData and sends the load with two result
 * callbacks. resolveMediaInfo does the reverse and rebuilds a PlayCommand from remote custom data,
 * using lastCustomData when the remote media has none.
 */
package ru.bellevio.android.iptv.common.chromecast;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.e_2;
import com.google.android.gms.cast.framework.b_2;
import com.google.android.gms.cast.framework.c_2;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.i;
import com.google.android.gms.cast.framework.media.d_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.icon.IconUrlResolver;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.events.EventDispatcher;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.DeviceUtils;

public class ChromecastService implements LifecycleObserver {

    /**
     * An ordered table from substrings to content types. startCast takes the first key found
     * anywhere in the URL, so insertion order decides ties. For example, "a.txt?f=b.mp3" becomes
     * text/plain because ".txt" is checked before ".mp3".
     */
    private static final Map MIME_TYPES = new LinkedHashMap();
    /**
     * Created lazily and read under the class lock in getInstance.
     */
    private static ChromecastService instance;

    private final Context appContext;
    private final boolean castAvailable;

    /**
     * Written by castCallback on session events and by setConnected; openExpandedControls reads
     * it.
     */
    private boolean connected;
    /**
     * Holds a content id (a URL string) and the custom data JSON last sent or received.
     * resolveMediaInfo falls back to it when remote media carries no custom data.
     */
    private Pair lastCustomData;

    /**
     * Each override records the connection flag before delegating to super. c, g, j and m set it
     * to true; f, h, i, l and n set it to false.
     */
    private final CastListenerGroup castCallback = new CastListenerGroup() {
        @Override
        public void c(@NonNull Session castSession, @NonNull String id) {
            ChromecastService.this.setConnected(true);
            super.c(castSession, id);
        }

        @Override
        public void f(@NonNull Session castSession, int error) {
            ChromecastService.this.setConnected(false);
            super.f(castSession, error);
        }

        @Override
        public void g(@NonNull Session castSession, @NonNull String sessionId) {
            ChromecastService.this.setConnected(true);
            super.g(castSession, sessionId);
        }

        @Override
        public void h(@NonNull Session castSession, int error) {
            ChromecastService.this.setConnected(false);
            super.h(castSession, error);
        }

        @Override
        public void i(@NonNull Session castSession, int transportError) {
            ChromecastService.this.setConnected(false);
            super.i(castSession, transportError);
        }

        @Override
        public void j(@NonNull Session castSession, boolean wasSuspended) {
            ChromecastService.this.setConnected(true);
            super.j(castSession, wasSuspended);
        }

        @Override
        public void l(@NonNull Session castSession, int error) {
            ChromecastService.this.setConnected(false);
            super.l(castSession, error);
        }

        @Override
        public void m(@NonNull Session castSession) {
            ChromecastService.this.setConnected(true);
            super.m(castSession);
        }

        @Override
        public void n(@NonNull Session castSession) {
            ChromecastService.this.setConnected(false);
            super.n(castSession);
        }
    };

    /**
     * The first caller's context decides castAvailable; contexts passed by later callers are
     * ignored.
     */
    public static ChromecastService getInstance(Context context) {
        synchronized (ChromecastService.class) {
            if (instance == null)
                instance = new ChromecastService(context);
            return instance;
        }
    }

    private ChromecastService(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        appContext = context.getApplicationContext();
        boolean chromecastEnabled = !DeviceUtils.isCastUnsupported(context);
        boolean playServicesAvailable = chromecastEnabled
                && com.google.android.gms.common.c_2.f().d(context, com.google.android.gms.common.d_2.a_4) == 0;

        b_2 castContext = null;
        if (playServicesAvailable) {
            // A failure to get the context is logged and leaves castAvailable false instead of
            // propagating.
            try {
                castContext = b_2.e(context.getApplicationContext());
            } catch (Exception e) {
                Analytics.getInstance().logError(ChromecastService.class.getSimpleName(), "Error get cast context", e);
            }
        }
        // Fixed for the life of the process. getCastSession, addCallback and removeCallback all
        // return early when it is false.
        castAvailable = castContext != null;
        if (castAvailable) {
            i sessionManager = castContext.c();
            Objects.requireNonNull(sessionManager);
            com.google.android.gms.common.internal.b_2.d("Must be called from the main thread.");
            sessionManager.a(castCallback, Session.class);
            // A session that existed before this singleton gets the same two calls, in the same
            // order, that addCallback replays. Both calls set connected to true, so no new session
            // event is needed.
            Session castSession = sessionManager.c();
            if (castSession != null && castSession.d()) {
                castCallback.m(castSession);
                castCallback.c(castSession, castSession.b());
            }
        }
    }

    @NonNull
    public JSONObject customData(PlayCommand playCommand) {
        ChannelOptions options = playCommand.getChannelOptions();

        final JSONObject customData = new JSONObject();
        try {
            customData.put("iptv_url", options.getDbUrl());
            // Stored as a string because resolveMediaInfo reads it with getString.
            customData.put("iptv_key", String.valueOf(options.getNumber()));
            CatchupOptions catchupOptions = options.getCatchupOptions();
            // Putting null removes the key from an org.json object. resolveMediaInfo's
            // getJSONObject("iptv_catchup") then throws, and that catchup step is skipped.
            customData.put("iptv_catchup", catchupOptions != null ? catchupOptions.toJson() : null);

            customData.put("iptv_codec", options.getVideoOptions().getCodec(true));

        } catch (JSONException e) {
            Analytics.getInstance().logError(ChromecastService.class.getSimpleName(),
                    "Custom data error for " + playCommand, e);
        }
        return customData;
    }

    /**
     * Gets value of the name of the current Cast device
     *
     * @return The name of the device
     */
    public String getCastDeviceName() {
        // Returns null when no connected session exists or the session reports no device.
        c_2 session = getCastSession();
        if (session != null) {
            CastDevice device = session.r();
            if (device != null) {
                return device.B();
            }
        }
        return null;
    }

    /**
     * Returns the current Cast session if it is connected.
     *
     * @return the connected Cast session, or <code>null</code> otherwise
     */
    public c_2 getCastSession() {
        // Returns null when casting is unavailable, when there is no current session, or when d()
        // on that session is false.
        if (!castAvailable)
            return null;

        b_2 context = b_2.e(appContext);
        c_2 castSession = context.c().c();
        return castSession != null && castSession.d() ? castSession : null;
    }

    @Nullable
    public d_2 getRemoteMediaClient() {
        c_2 castSession = getCastSession();
        return castSession != null ? castSession.s() : null;
    }

    public boolean isCastAvailable() {
        return castAvailable;
    }

    public boolean isConnected() {
        return connected;
    }

    public LaunchResult resolvePlayback(PlayCommand playbackToPlay) {
        // getInstance(appContext) returns this same singleton.
        d_2 remoteMediaClient = getInstance(appContext).getRemoteMediaClient();
        if (remoteMediaClient != null)
            return resolveMediaInfo(playbackToPlay, remoteMediaClient.j());
        // With no remote client, both fields of the result are null.
        return new LaunchResult();
    }

    /**
     * Rebuilds a playback and codec mode from the custom data on remote media. Custom data found
     * on the info is cached in lastCustomData under info.C(). Without it, the cached JSON is used
     * only when its key equals info.C(). A missing iptv_url or iptv_key leaves both result fields
     * null; once those two are read, a missing or unknown codec becomes AUTO.
     */
    public LaunchResult resolveMediaInfo(PlayCommand playbackToPlay, MediaInfo info) {
        LaunchResult launchResult = new LaunchResult();
        if (info != null) {
            Context context = appContext;
            JSONObject json = info.D();
            if (json == null) {
                // Fall back to the custom data stored for the same content id.
                if (lastCustomData == null
                        || !((String) lastCustomData.first).equals(info.C()))
                    return launchResult;
                json = (JSONObject) lastCustomData.second;
                if (json == null)
                    return launchResult;
            } else {
                lastCustomData = new Pair(info.C(), json);
            }
            try {
                String playbackUrl = json.getString("iptv_url");
                String key = json.getString("iptv_key");
                // The caller's playback is kept when its db URL equals iptv_url. A null caller
                // playback or a different URL forces a restore from the stored key, the URL and
                // info.C().
                if (playbackToPlay == null || !playbackUrl.equals(playbackToPlay.getChannelOptions().getDbUrl())) {
                    playbackToPlay = PlayCommands.restore(context, key, playbackUrl, Uri.parse(info.C()));
                    // restore may return null. In that case catchup is skipped and the result's
                    // playback is null.
                    if (playbackToPlay != null) {
                        try {
                            // Catchup options that were absent or unreadable are ignored, leaving
                            // the restored command's own options in place.
                            CatchupOptions options = CatchupOptions.fromJson(json.getJSONObject("iptv_catchup"));
                            playbackToPlay.getChannelOptions().setCatchupOptions(options);
                        } catch (JSONException ignored) {
                        }
                    }
                }
                launchResult.playback = playbackToPlay;

                try {
                    // Catching every exception also covers a name that valueOf rejects, not only a
                    // missing key.
                    launchResult.codecType = PlayerSettings.CodecMode.valueOf(json.getString("iptv_codec"));
                } catch (Exception e) {
                    launchResult.codecType = PlayerSettings.CodecMode.AUTO;
                }
            } catch (JSONException ignored) {
            }
        }
        return launchResult;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // Mirrors every change of the flag into the crash reporting key chromecast_connected.
        com.google.firebase.crashlytics.g_2.a().e("chromecast_connected", connected);
    }

    public boolean openExpandedControls(FragmentActivity activity, PlayCommand playback) {
        // Returns false with no side effects when not connected.
        if (connected) {
            PlayerLauncher.showExpandedControls(activity, playback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts playback of specified playback item in Chromecast.
     *
     * @param context     context.
     * @param playBack    play request.
     * @param tuneOptions start parameters, may be null.
     * @param listener    notified about the result of the load request.
     * @param listeners   attached listeners.
     * @see CastMediaCallback
     */
    public void startCast(Context context, PlayCommand playBack, PlayerStartParams tuneOptions,
                          PlaybackListener listener, EventDispatcher listeners) {
        // Returns silently, without notifying listener, when the playback is null, no session is
        // connected or the session has no media client.
        if (playBack == null)
            return;

        ChromecastService chromecast = ChromecastService.getInstance(context);
        c_2 session = chromecast.getCastSession();
        if (session == null)
            return;

        d_2 mediaClient = session.s();
        if (mediaClient == null) {
            Log.w(ChromecastService.class.getSimpleName(), "start(): null RemoteMediaClient");
            return;
        }
        // Applied before the URL and metadata are read, so both come from the adjusted command.
        playBack = CatchupUtils.applyStartPosition(playBack, tuneOptions, true);

        // Start playback in Chromecast.
        CastDevice castDevice = session.r();

        MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        ChannelOptions playable = playBack.getChannelOptions();
        metaData.H("com.google.android.gms.cast.metadata.TITLE",
                FileUtils.getDisplayName(context, playable));

        try {
            String iconId = playable.getIconId();
            // An icon is attached only when the channel has an icon id. A URISyntaxException from
            // the resolver is logged, and the load continues without an image.
            if (iconId != null) {
                String transparentIconUrl = IconUrlResolver.getInstance(context).getTransparentIconUrl(iconId, 480);
                metaData.A(new WebImage(Uri.parse(URLDecoder.decode(transparentIconUrl)), 0, 0));
            }
        } catch (URISyntaxException e) {
            Analytics.getInstance().logError(ChromecastService.class.getSimpleName(), "Error retrieve icon", e);
        }

        String url = playBack.getUri().toString();
        MediaInfo.a builder = new MediaInfo.a(url);
        // Every load is sent with the live stream type.
        builder.e(MediaInfo.STREAM_TYPE_LIVE);

        // Used when no MIME_TYPES key occurs in the URL.
        String contentType = "application/octet-stream";
        for (Map.Entry entry : (Set<Map.Entry>) MIME_TYPES.entrySet()) {
            if (url.contains((String) entry.getKey())) {
                contentType = (String) entry.getValue();
                break;
            }
        }

        builder.b(contentType);
        builder.d(metaData);
        builder.c(customData(playBack));
        MediaInfo mediaInfo = builder.a();
        e_2.a mediaRequest = (new e_2.a());
        Long startPosition = playBack.getStartPosition();
        // The start position is set only when the command carries one.
        if (startPosition != null) {
            mediaRequest.c(startPosition);
        }
        // Passes true unless tuneOptions.paused is exactly TRUE. For example, null tuneOptions or
        // a null paused both give true.
        mediaRequest.b(tuneOptions == null || !Boolean.TRUE.equals(tuneOptions.paused));

        // Snapshots what the remote side was playing before this load. It must run before
        // lastCustomData is overwritten below, because resolveMediaInfo may fall back to that
        // cache.
        LaunchResult result = ChromecastService.getInstance(context).resolvePlayback(null);
        // Registered before the load is sent. Its MediaChanged decision compares the new playback
        // against the snapshot taken above.
        mediaClient.B(new CastMediaCallback(playBack, result, listeners, mediaClient,
                tuneOptions != null ? tuneOptions.callback : null));
        // Keyed by the same URL string that was passed to the builder.
        lastCustomData = new Pair(playBack.getUri().toString(), mediaInfo.D());
        mediaClient.v(mediaInfo, mediaRequest.a()).b(new RemoteMediaResultCallback(listener,
                playBack, mediaClient, castDevice));
    }

    /**
     * To receive callbacks when the state of the current Cast session changes on main thread
     */
    @MainThread
    public void addCallback(SessionManagerListener callback, boolean callImmediately) {
        // Before joining the group, a new listener gets the same two calls the constructor
        // replays, so it starts in sync with a session that is already connected.
        if (!castAvailable)
            return;

        if (callImmediately) {
            Session castSession = getCastSession();
            if (castSession != null) {
                callback.m(castSession);
                callback.c(castSession, castSession.b());
            }
        }
        castCallback.addListener(callback);
    }

    /**
     * To cancel to receive callbacks when the state of the current Cast session changes
     */
    public void removeCallback(SessionManagerListener callback) {
        // Does nothing when casting is unavailable, matching addCallback, which never added the
        // listener in that case.
        if (!castAvailable)
            return;
        castCallback.removeListener(callback);
    }

    /**
     * Receives the outcome of a load started by startCast. RemoteMediaResultCallback calls at most
     * one of these two methods per result.
     */
    public interface PlaybackListener {
        void onDeviceSelected(PlayCommand playback, CastDevice castDevice);

        void onMediaSessionStarted(PlayCommand playback,
                                   d_2 mediaClient);
    }

    private static class RemoteMediaResultCallback implements com.google.android.gms.common.api.i {
        private final PlaybackListener listener;
        private final PlayCommand playback;
        private final d_2 mediaClient;
        private final CastDevice device;

        RemoteMediaResultCallback(PlaybackListener listener,
                                  PlayCommand playback,
                                  d_2 mediaClient,
                                  CastDevice device) {
            this.listener = listener;
            this.playback = playback;
            this.mediaClient = mediaClient;
            this.device = device;
        }

        @Override
        public void a(@NonNull com.google.android.gms.common.api.h result) {
            Status status = ((d_2.c_2)result).r();
            // 2103: the request was replaced by another one.
            if (status.B() != 2103) {
                // When E() is true, onMediaSessionStarted is called with the client. Otherwise
                // onDeviceSelected is called with the device captured when the load began.
                if (status.E()) {
                    listener.onMediaSessionStarted(playback, mediaClient);
                } else {
                    listener.onDeviceSelected(playback, device);
                }
            }
        }
    }

    /**
     * Dispatches player events on the first remote media update and then unregisters itself.
     */
    private static class CastMediaCallback extends d_2.a {

        private final PlayCommand playback;
        private final LaunchResult launchResult;
        private final EventDispatcher listeners;
        private final d_2 mediaClient;
        private final Runnable onReady;

        CastMediaCallback(PlayCommand playback,
                          LaunchResult launchResult,
                          EventDispatcher listeners,
                          d_2 mediaClient,
                          @Nullable Runnable onReady) {
            this.playback = playback;
            this.launchResult = launchResult;
            this.listeners = listeners;
            this.mediaClient = mediaClient;
            this.onReady = onReady;
        }

        @Override
        public void e() {
            // MediaChanged fires only when the new playback is not the one the remote side held
            // before the load. Opening, SeekableChanged and LengthChanged then always follow, in
            // that order.
            if (!playback.isSameAs(launchResult.playback)) {
                listeners.onPlayerEvent(PlayerEvent.MediaChanged);
            }
            listeners.onPlayerEvent(PlayerEvent.Opening);
            listeners.onPlayerEvent(PlayerEvent.SeekableChanged);
            listeners.onPlayerEvent(PlayerEvent.LengthChanged);

            // Removed before onReady runs, so the player events are tied to the first e() call
            // only.
            mediaClient.K(this);
            if (onReady != null) {
                onReady.run();
            }
        }
    }

    /**
     * Both fields are null when nothing could be resolved. codecType is non-null once iptv_url and
     * iptv_key were read.
     */
    public static class LaunchResult {
        public PlayCommand playback;
        public PlayerSettings.CodecMode codecType;
    }

    /**
     * For callers of startCast that do not need the load outcome.
     */
    public static PlaybackListener noOpListener = new PlaybackListener() {
        @Override
        public void onDeviceSelected(PlayCommand playback, CastDevice castDevice) {

        }

        @Override
        public void onMediaSessionStarted(PlayCommand playback, d_2 mediaClient) {

        }
    };

    static {
        MIME_TYPES.put(".htm", "text/html");
        MIME_TYPES.put(".html", "text/html");
        MIME_TYPES.put(".txt", "text/plain");
        MIME_TYPES.put(".xml", "text/xml");
        MIME_TYPES.put(".dtd", "text/dtd");
        MIME_TYPES.put(".css", "text/css");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".jpe", "image/jpeg");
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".pct", "image/x-pict");
        MIME_TYPES.put(".mpjpeg", "multipart/x-mixed-replace; boundary=7b3cc56e5f51db803f790dad720ed50a");
        MIME_TYPES.put(".avi", "video/avi");
        MIME_TYPES.put(".asf", "video/x-ms-asf");
        MIME_TYPES.put(".m1a", "audio/mpeg");
        MIME_TYPES.put(".m2a", "audio/mpeg");
        MIME_TYPES.put(".m1v", "video/mpeg");
        MIME_TYPES.put(".m2v", "video/mpeg");
        MIME_TYPES.put(".mp2", "audio/mpeg");
        MIME_TYPES.put(".mp3", "audio/mpeg");
        MIME_TYPES.put(".mpa", "audio/mpeg");
        MIME_TYPES.put(".mpg", "video/mpeg");
        MIME_TYPES.put(".mpeg", "video/mpeg");
        MIME_TYPES.put(".mpe", "video/mpeg");
        MIME_TYPES.put(".mov", "video/quicktime");
        MIME_TYPES.put(".moov", "video/quicktime");
        MIME_TYPES.put(".oga", "audio/ogg");
        MIME_TYPES.put(".ogg", "application/ogg");
        MIME_TYPES.put(".ogm", "application/ogg");
        MIME_TYPES.put(".ogv", "video/ogg");
        MIME_TYPES.put(".ogx", "application/ogg");
        MIME_TYPES.put(".opus", "audio/ogg; codecs=opus");
        MIME_TYPES.put(".spx", "audio/ogg");
        MIME_TYPES.put(".wav", "audio/wav");
        MIME_TYPES.put(".wma", "audio/x-ms-wma");
        MIME_TYPES.put(".wmv", "video/x-ms-wmv");
        MIME_TYPES.put(".webm", "video/webm");
    }
}
