/*
 * Holds the last position and length delivered to onProgressUpdated, which CastPlayer exposes
 * through createPosition. The value -1 marks that no report has arrived, both at construction and
 * after reset.
 */
package ru.bellevio.android.iptv.common.chromecast.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;
import ru.bellevio.android.iptv.common.player.service.PlaybackUtils;

/*
 * Chromecast playback progress
 */
public class CastProgressTracker implements PlaybackInfo, RemoteMediaClient.ProgressListener {

    private long duration = -1;
    private long position = -1;

    @Override
    public boolean isPlaying() {
        // The answer comes from PlaybackUtils.hasNoDuration applied to this tracker's own values.
        return PlaybackUtils.hasNoDuration(this);
    }

    @Override
    public void onProgressUpdated(long position, long length) {
        this.position = position;
        this.duration = length;
    }

    void reset() {
        duration = -1;
        position = -1;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getPosition() {
        return position;
    }
}
