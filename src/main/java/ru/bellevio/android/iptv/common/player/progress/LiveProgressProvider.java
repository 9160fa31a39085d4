/*
 * Computes the seek-bar state for live viewing by finding the TV guide program airing at the
 * device's current time. With a program, progress and duration come from that program, and the
 * labels are its start and end times. Without one, the bar is a fixed 1000-unit scale at zero,
 * labelled with the elapsed time (formatted with the session's time offset) and the localized live
 * text. getState and getCurrentItem both first cast the session's guide listener to the no-op
 * listener type, so any other listener type throws ClassCastException.
 */
package ru.bellevio.android.iptv.common.player.progress;

import OnlineTV.iptv.R;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Objects;

import epg.cache.Program;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.tvg.TvgLoader;

class LiveProgressProvider extends BaseProgress {

    LiveProgressProvider(PlaybackSession helper) {
        super(helper);
    }

    @NonNull
    @Override
    public ProgressState getState() {
        // the listener has to be the no-op one
        Objects.requireNonNull((TvgLoader.NoOpListener) helper.getTvgListener());
        // A single clock reading serves both the program's progress and the debug string, so the
        // two agree.
        long matchTime = System.currentTimeMillis();
        int duration;
        int progress;
        String title;
        String end;
        Program program = getCurrentItem();
        if (program != null) {
            duration = (int) program.getDuration();
            progress = program.getProgress(matchTime, duration);
            title = timeFormat.format(new Date(program.getStartTime()));
            end = timeFormat.format(new Date(program.getEndTime()));
        } else {
            duration = 1000;
            progress = 0;
            title = helper.getPlaybackState().formatElapsed(matchTime, helper.getTimeOffset());
            end = helper.getContext().getResources().getString(R.string.time_live);
        }

        Date startDate = new Date(matchTime);
        return new ProgressState(true, false, progress, duration,
                title,
                end,
                (program != null) ? "live progress updater " + program.getTitle() + " now:" + startDate + " duration:" + duration : "live no tvg"
        );
    }

    @Override
    public void showSeekMessage(long srcTime, long dstTime, ProgressListener listener) {
    }

    @Override
    public boolean isActive() {
        return helper.isTvgReady() && !helper.isReady();
    }

    @Override
    public Program getCurrentItem() {
        // the listener has to be the no-op one
        Objects.requireNonNull((TvgLoader.NoOpListener) helper.getTvgListener());
        long time = System.currentTimeMillis();
        CurrentProgramHolder tvgState = helper.getTvgState();
        // Returns null while no TV guide state has been set, which sends getState to the
        // no-program branch.
        return tvgState != null ? tvgState.getProgramAt(time).getCurrent() : null;
    }
}
