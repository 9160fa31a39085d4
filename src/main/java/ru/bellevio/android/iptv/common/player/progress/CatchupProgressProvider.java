/*
 * Computes the seek-bar state while a catchup stream of a TV guide program plays. It turns the
 * player position into wall-clock time by adding it to the catchup position time held in the
 * session's TV guide state. It then finds the program airing at that time and reports progress
 * relative to that program's start and end. When no program covers that time, it falls back to the
 * live provider if the guide is ready, and otherwise to the empty state.
 */
package ru.bellevio.android.iptv.common.player.progress;

import OnlineTV.iptv.R;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Date;

import epg.cache.Program;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.MediaControllerView;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;

/**
 * Progress of a catchup playback of a TV guide program.
 */
public class CatchupProgressProvider extends BaseProgress {

    public CatchupProgressProvider(PlaybackSession helper) {
        super(helper);
    }

    @Override
    public boolean isActive() {
        // Only when not ready.
        return !helper.isReady();
    }

    @Override
    public @NonNull ProgressState getState() {
        Program item = getCurrentItem();

        if (item == null) {
            if (helper.isTvgReady())
                return new LiveProgressProvider(helper).getState();
            return EMPTY_STATE;
        }

        // A negative position is treated as zero, so now never falls before the catchup position
        // time.
        long playbackPos = helper.getPlaybackService().getPlaybackInfo().getPosition();
        if (playbackPos < 0)
            playbackPos = 0;

        CurrentProgramHolder tvgState = helper.getTvgState();
        CatchupOptions catchup = tvgState.getCatchupOptions();
        // Example: a catchup position time of 20:00:00 and a player position of 90 000 ms give now
        // = 20:01:30, in epoch milliseconds.
        long now = playbackPos + catchup.getPositionTime();

        // The duration leaves out the program's last second, so a 20:00 to 21:00 program gives 3
        // 599 000 ms. Progress is capped at that value, which pins the bar to its end once
        // playback runs past the program.
        int duration = (int) (item.getEndTime() - 1000 - item.getStartTime());
        int progress = (int) (now - item.getStartTime());

        if (progress > duration) {
            progress = duration;
        }

        CurrentProgram nowState = tvgState.getProgramAt(now);

        String title;
        // The title only feeds the last, descriptive string passed to ProgressState; the start and
        // end labels come from the program times.
        if (helper.isReady()) {
            title = "tvg seek program=" + item.getTitle() + " now=" + new Date(now);
        } else {
            title = "tvg !seek, tvg.start=" + new Date(catchup.getProgram().getStartTime()) + " tvg.pos=" +
                    new Date(catchup.getPositionTime()) + " tvg.progress=" +
                    nowState.getProgress();
        }

        Context context = helper.getContext();
        // Exact string match against the localized no-title resource, so the prefix depends on the
        // current locale's text.
        if (isNoTitleProgram(context, item)) {
            title = "fake " + title;
        }

        // The second flag calls getCurrentItem again, which re-reads the player position rather
        // than reusing item.
        return new ProgressState(true, getCurrentItem() != null,
                progress, duration,
                timeFormat.format(new Date(item.getStartTime())),
                timeFormat.format(new Date(item.getEndTime())),
                "catchup progress updater: playbackPos=" + playbackPos +
                        "-> progress=" + progress + ": " + title);
    }

    @Override
    public void showSeekMessage(long srcTime, long dstTime, ProgressListener listener) {
        // The signed distance dstTime - srcTime is negative for a backward seek. The listener must
        // be a MediaControllerView, or the cast throws ClassCastException.
        TimeFormatter timeProvider = helper.getPlaybackState();
        String str = timeProvider.formatSignedTime(dstTime - srcTime, true);
        ((MediaControllerView) listener).showSeekMessage(str);
    }

    @Override
    public Program getCurrentItem() {
        // Same time mapping as getState: catchup position time plus the clamped player position.
        // Neither the playback service nor the TV guide state is null-checked, so both must
        // already be set.
        long pos = helper.getPlaybackService().getPlaybackInfo().getPosition();
        if (pos < 0)
            pos = 0;
        CurrentProgramHolder currentProgramHolder = helper.getTvgState();

        return currentProgramHolder
                .getProgramAt(currentProgramHolder.getCatchupOptions().getPositionTime() + pos)
                .getCurrent();
    }

    public static boolean isNoTitleProgram(Context context, @NonNull Program program) {
        return context.getString(R.string.program_no_title).equals(program.getTitle());
    }
}
