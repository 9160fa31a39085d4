/*
 * Contract for the progress providers that ProgressController chooses between. isActive decides
 * whether getState is read, positionToTime converts a seek bar position into a seek target, and
 * showSeekMessage reports a completed seek to the listener.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

import epg.cache.Program;

public interface Progress {

	/**
	 * Shared placeholder state labelled "empty" that implementations can return instead of null.
	 */
	ProgressState EMPTY_STATE = new ProgressState(false, false, 0, 1000,
			"", "", "empty");

	boolean isActive();

	@NonNull ProgressState getState();

	@Deprecated
	Program getCurrentItem();

	long positionToTime(int seekBarPosition);

	void showSeekMessage(long start, long end, ProgressListener controllerView);
}
