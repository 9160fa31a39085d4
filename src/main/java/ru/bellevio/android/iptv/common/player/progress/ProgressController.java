/*
 * Picks the Progress provider that fits the current playback and feeds its state to the media
 * controller view. Player events update the flags in the shared PlaybackSession (paused, TVG
 * ready, ready, time offset) and then trigger reselection. Seeking, position queries and new
 * program info also reselect first. Active providers get a runnable posted on the handler. attach
 * must run before anything can be selected, because until then the session has no service and
 * every selection gives NoProgressProvider.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.content.Context;
import android.os.Handler;
import android.widget.SeekBar;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.MediaControllerView;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.tvg.TvgLoader;
import epg.cache.Program;

/**
 * Controls media progress.
 */
public class ProgressController implements PlayerEventListener
{
	private final TvgLoader.Listener epgSource;

	// Listener from media controller view that receives progress updates
	private final ProgressListener controllerView;

	/**
	 * Gives each thread its own TimeFormatter, because a TimeFormatter reuses one StringBuilder
	 * across calls and shared use would mix outputs.
	 */
	private final ThreadLocal threadFormatter = new ThreadLocal()
	{
		@Override
		protected Object initialValue()
		{
			return new TimeFormatter();
		}
	};

	/**
	 * Starts as NoProgressProvider so the field is never null before the first selection.
	 */
	private Progress progress = new NoProgressProvider();

	private final PlaybackSession progressHelper;
	private final Handler handler;

	public ProgressController(@NonNull final TvgLoader.Listener epgSource,
							  @NonNull final ProgressListener controllerView,
							  @NonNull final Handler handler)
	{
		this.epgSource = epgSource;
		this.controllerView = controllerView;
		this.handler = handler;

		progressHelper = new PlaybackSession(threadFormatter, this.epgSource);
	}

	/**
	 * Checks run in a fixed order: no service or no command gives none. Next comes catchup, when
	 * TVG state exists and the player allows seeking with its catchup options. A non-live source
	 * gives a movie provider. A live source gives a live provider only once TVG is ready.
	 * Otherwise the result is none.
	 */
	private Progress selectProgress() {
		final PlaybackSession progressHelper = this.progressHelper;
		final PlaybackService playbackService = progressHelper.getPlaybackService();

		if (playbackService == null)
			return new NoProgressProvider();

		final PlayCommand playCommand = playbackService.getCurrentCommand();

		if (playCommand == null)
			return new NoProgressProvider();

		final CurrentProgramHolder tvgState = progressHelper.getTvgState();

		if (tvgState != null) {
			final CatchupOptions catchupOptions = tvgState.getCatchupOptions();

			if (playbackService.requirePlayer().isSeekEnabled(catchupOptions)) {
				// Check if catchup is supported
				return new CatchupProgressProvider(progressHelper);
			}
		}

		if (!playbackService.requirePlayer().isLive()) {
			// Source is not live
			return new MovieProgressProvider(progressHelper);
		}

		if (progressHelper.isTvgReady()) {
			return new LiveProgressProvider(progressHelper);
		}

		// EPG is not loaded
		return new NoProgressProvider();
	}

	private int getPosition()
	{
		// Inactive providers give position 0 without touching the view. Active ones push their
		// state to the view, which must be a MediaControllerView for the cast to succeed.
		if (progress.isActive()) {
			ProgressState state = progress.getState();
			((MediaControllerView) controllerView).updateProgress(state);
			return state.progress;
		} else {
			return 0;
		}
	}

	private void refresh()
	{
		final Progress newProgress;
		// The new provider is stored before the active check, so the posted RefreshRunnable sees
		// it.
		progress = newProgress = selectProgress();
		if (newProgress.isActive()) {
			handler.post(new RefreshRunnable(this));
		}
	}

	@Deprecated
	public int limitSeekProgress(SeekBar bar, int progress, long duration)
	{
		final Program program = this.progress.getCurrentItem();
		// Clamps so that program start plus progress stays within the duration. For example, start
		// 1000, progress 5000 and duration 5500 give 6000, so progress becomes 4500 and the bar is
		// moved to it.
		if (program != null && program.getStartTime() + progress > duration) {
			// Keep the seek position within the duration
			progress = (int) (duration - program.getStartTime());
			bar.setProgress(progress);
		}

		return progress;
	}

	@Deprecated
	public Program getCurrentItem() {
		return progress.getCurrentItem();
	}

	public void reset() {
		progress = selectProgress();
		// Recomputes the position at once, and the view is updated if the new provider is active.
		getPosition();
	}

	@MainThread
	public void seek(final int progressValue, final long duration) {
		final PlaybackSession progressHelper = this.progressHelper;
		final PlaybackService playbackService = progressHelper.getPlaybackService();
		if (playbackService == null) {
			return;
		}

		// Reselects the provider first, so the time conversion and seek message use the current
		// playback state.
		updateAndGetPosition();

		final long timeToSet = progress.positionToTime(progressValue);

		final PlaybackController.SeekPosition position = playbackService.requirePlayer().seekTo(timeToSet, duration);
		// The seek message is only shown when the player returns a seek position.
		if (position != null) {
			progress.showSeekMessage(position.getStart(), timeToSet, controllerView);
		}
	}

	@Override
	public void onPlayerEvent(final PlayerEvent event) {
		// Cases are ordinals of PlayerEvent
		switch (event.ordinal()) {
			case 3:
			case 4:
				// TVG-ready events set the flag and fall through to refresh. Events 21 and 22
				// below change readiness without a refresh, and unlisted events are ignored.
				progressHelper.setTvgReady(true);
				break;
			case 6:
			case 9:
			case 18:
				// Reset data from previous play
				progress = selectProgress();
				if (progress.isActive()) {
					handler.post(new ResetRunnable(this));
				}
				progressHelper.setPaused(false);
				progressHelper.setTvgReady(false);
				progressHelper.setTimeOffset(0);
				break;
			case 11:
			case 12:
				progressHelper.setPaused(true);
				// On pause the offset is set to the current wall-clock time in milliseconds.
				progressHelper.setTimeOffset(System.currentTimeMillis());
				break;
			case 14:
				break;
			case 21:
				progressHelper.setReady(true);
				return;
			case 22:
				progressHelper.setReady(false);
				return;
			default:
				return;
		}

		refresh();
	}

	@MainThread
	public long updateAndGetPosition() {
		progress = selectProgress();
		return getPosition();
	}

	public void setProgramInfo(final CurrentProgramHolder state) {
		progressHelper.setTvgState(state);
		refresh();
	}

	public void attach(final Context context, PlaybackService playbackService) {
		progressHelper.attach(context, playbackService);
	}

	public void resetRecording() {
		progressHelper.setReady(true);
	}

	public static int positionOf(final ProgressController controller) {
		// Unlike getPosition, this reads state without checking isActive, so inactive providers
		// also push their state to the view.
		final ProgressState state = controller.progress.getState();
		((MediaControllerView) controller.controllerView).updateProgress(state);
		return state.progress;
	}
}
