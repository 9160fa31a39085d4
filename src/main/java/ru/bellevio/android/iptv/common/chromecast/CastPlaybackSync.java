/*
 * Keeps a consumer supplied with the play command resolved for casting while a Cast session lasts.
 * On session start it passes remoteCallback to the client's B once and publishes the current
 * command, and each b callback on it publishes again. On session end or release, it passes the
 * callback to K and publishes null. The connected flag stops start from attaching twice and makes
 * unregister do nothing when nothing is attached.
 */
package ru.bellevio.android.iptv.common.chromecast;

import android.content.Context;

import androidx.core.util.Consumer;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public class CastPlaybackSync extends CastSessionAdapter {

    private final RemoteMediaClient.Callback remoteCallback =
            new RemoteMediaClient.Callback() {
                @Override
                public void b() {
                    publishState();
                }
            };

    private final Consumer consumer;
    private final Context context;
    private boolean connected;

    CastPlaybackSync(Context applicationContext, Consumer consumer) {
        this.context = applicationContext;
        this.consumer = consumer;
    }

    private void publishState() {
        // While PlaybackServiceConnector has no service, the consumer simply gets no call.
        PlaybackService playbackService = PlaybackServiceConnector.getService();
        if (playbackService != null) {
            ChromecastService chromecastService = ChromecastService.getInstance(playbackService);
            PlayCommand playCommand = chromecastService.resolvePlayback(playbackService.getCurrentCommand()).playback;
            consumer.accept(playCommand);
        }
    }

    private void unregister() {
        // Because of this early return, a session end followed by release publishes null only
        // once.
        if (!connected) {
            return;
        }

        CastSession castSession =
                CastContext.e(context).c().c();

        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.s();
            if (remoteMediaClient != null) {
                remoteMediaClient.K(remoteCallback);
            }
        }
        // Cleared even when the session is already gone, so the next session's client gets
        // remoteCallback.
        connected = false;

        consumer.accept(null);
    }

    @Override
    protected void onSessionStarted(Session session) {
        // The session argument is not used; the CastSession comes from the CastContext chain, and
        // nothing happens if it or its client is null.
        CastSession castSession =
                CastContext.e(context).c().c();
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.s();
            if (remoteMediaClient != null) {
                if (!connected) {
                    remoteMediaClient.B(remoteCallback);
                    connected = true;
                }
                // Publishes on every start, including repeat starts where connected is already
                // true.
                publishState();
            }
        }
    }

    @Override
    protected void onSessionEnded() {
        unregister();
    }

    public void release() {
        unregister();
    }
}
