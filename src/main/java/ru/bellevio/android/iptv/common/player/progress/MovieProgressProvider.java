/*
 * Reports on-demand playback progress straight from the player's position and duration, mapping
 * bar positions one-to-one to time, with no guide program.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

import epg.cache.Program;
import ru.bellevio.android.iptv.common.player.MediaControllerView;
import ru.bellevio.android.iptv.common.player.service.PlaybackInfo;

class MovieProgressProvider implements Progress {

    private final PlaybackSession session;

    MovieProgressProvider(PlaybackSession helper) {
        this.session = helper;
    }

    @Override
    public boolean isActive() {
        // Only when paused and not ready.
        return session.isPaused() && !session.isReady();
    }

    @Override
    public @NonNull ProgressState getState() {
        PlaybackInfo controller = session.getPlaybackService().getPlaybackInfo();
        long duration = controller.getDuration();
        long currentTime = controller.getPosition();
        // Clamps the position into the range 0 to duration: 125 000 with a duration of 120 000
        // becomes 120 000, and -5 becomes 0.
        if (currentTime > duration)
            currentTime = duration;
        else if (currentTime < 0)
            currentTime = 0;
        TimeFormatter timeFormatter = session.getPlaybackState();
        // Both values are narrowed to int, so they stay exact only up to Integer.MAX_VALUE, about
        // 24.8 days in milliseconds.
        return new ProgressState(true, true, (int) currentTime, (int) duration, timeFormatter.formatTime(currentTime),
                timeFormatter.formatTime(duration), "movie");
    }

    @Override
    public void showSeekMessage(long srcTime, long dstTime, ProgressListener listener) {
        TimeFormatter timeProvider = session.getPlaybackState();
        // The listener must be a MediaControllerView; the signed difference is negative for
        // backward seeks.
        String str = timeProvider.formatSignedTime(dstTime - srcTime, true);
        ((MediaControllerView) listener).showSeekMessage(str);
    }

    @Override
    public long positionToTime(int position) {
        return position;
    }

    @Override
    public Program getCurrentItem() {
        return null;
    }
}
