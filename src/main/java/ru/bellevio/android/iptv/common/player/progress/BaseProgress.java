/*
 * Shared base for progress providers. It holds the PlaybackSession and a time format built from
 * that session's context, and turns seek bar positions into playback times using the current
 * program and catchup options.
 */
package ru.bellevio.android.iptv.common.player.progress;

import java.text.DateFormat;

import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import epg.cache.Program;

abstract class BaseProgress implements Progress
{
	protected final PlaybackSession helper;
    protected final DateFormat timeFormat;

    BaseProgress(final PlaybackSession helper) {
        this.helper = helper;
		this.timeFormat = android.text.format.DateFormat.getTimeFormat(helper.getContext());
    }

	@Override
	public long positionToTime(int seekBarPosition) {
		final Program program = getCurrentItem();
		final CurrentProgramHolder state = helper.getTvgState();
		if (program == null || state.getCatchupOptions() == null) {
			return seekBarPosition;
		}

		// With no program or no catchup options the position is returned as is. Otherwise it is
		// shifted by the program start minus the catchup position time: position 60000, start
		// 1000000 and position time 1020000 give 40000.
		return seekBarPosition + program.getStartTime() - state.getCatchupOptions().getPositionTime();
	}
}
