/*
 * Runs the on-screen controls of the video player. It shows and auto-hides the controller overlay,
 * the channel list panel and the unlock button, turns remote and keyboard keys into player
 * actions, and keeps the clock and the recording indicator in place. A main-looper Handler carries
 * the delayed hide, hide-channels and blink messages, with timeouts read from AppPreferences;
 * showController and scheduleHide arm them and onDestroy clears them. Player events and
 * PlayCommand changes may arrive on any thread and are re-posted to the UI thread. A new channel
 * restarts loader 12, whose ChannelStateLoader reads the favorite and active flags from the
 * content provider and pushes them into the controller view.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.channels.ChannelsFragment;
import ru.bellevio.android.iptv.common.player.dialogs.ChannelNumberDialogFragment;
import ru.bellevio.android.iptv.common.player.dialogs.VideoSettingsDialogFragment;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.player.recording.StopRecordDialog;
import ru.bellevio.android.iptv.common.player.sleeptimer.SleepTimer;
import ru.bellevio.android.iptv.common.player.sleeptimer.SleepTimerDialog;
import ru.bellevio.android.iptv.common.provider.DatabaseHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.tvg.ProgramViewModel;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.AppPreferences.DpadSwitchMode;

/**
 * The view fields are set in onViewCreated, so key handling, the handler messages and the show and
 * hide methods all expect the view to exist; the locked flag survives recreation under
 * "lock_screen".
 */
public class MediaControllerFragment extends Fragment implements PlayerEventListener, SharedPreferences.OnSharedPreferenceChangeListener,
		Observer, MediaControllerChannelsFragment.PanelHiddenListener {

    public static final int DEFAULT_FLAGS = 0;
	private static final int MSG_HIDE = 1;
	private static final int MSG_HIDE_CHANNELS = 3;
	private static final int MSG_UPDATE_SYSTEM_UI = 4;
	private static final int MSG_BLINK = 5;
	private static final String TAG = MediaControllerFragment.class.getSimpleName();
	/**
	 * Serves as a set of navigation keys: the code only tests get(keyCode) != null and never reads
	 * the names.
	 */
	private static final SparseArray<String> KEY_NAMES;
	/**
	 * The single column ChannelStateLoader reads from the channel row.
	 */
	private static final String[] PROJECTION = new String[] {"favorite"};
	/**
	 * When true, showController shows only the unlock button and re-arms the hide, and the
	 * controller itself is kept hidden.
	 */
	private boolean locked;
	private final Deque<PageSpec> pageHistory = new ArrayDeque<>();
	private MediaControllerView controllerView;
	private View unlockButton;
	private TextView clockView;
	private ProgramViewModel viewModel;
	private View recordIndicator;
	private MediaControllerChannelsFragment channelsFragment;
	/**
	 * The channel that was last applied. onCreateLoader reads it, and a null value makes the next
	 * setPlaylistItem call count as a channel change.
	 */
	private PlayCommand currentItem;

	/**
	 * Given to controllerView as its hide callback, so hiding from the view goes through the same
	 * casting and lock checks.
	 */
	final private Runnable hideTask = () -> hideControllerIfAllowed();

	/**
	 * Every message runs on the main thread; the callback always returns true, so it consumes each
	 * message it handles.
	 */
	final private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case MSG_HIDE:
					// When locked, the hide also removes the unlock button that showController
					// displayed. A hide that comes while the list is open or program data is shown
					// is dropped without being re-armed.
					if (locked) {
						hideControllerIfAllowed();
						unlockButton.setVisibility(View.GONE);
					} else if (channelsFragment.isChannelListHidden() && !viewModel.hasData()) {
						// Starts at true, so while casting the controller hides without any check
						// of the player state.
						boolean shouldHide = true;

						if (!ChromecastService.getInstance(getContext()).isConnected()) {
							shouldHide = false;
							PlaybackService svc = PlaybackServiceConnector.getService();
							if (svc != null) {
								int state = svc.requirePlayer().getStateController().getMediaState();
								// Only media states 6 and 2 let the list hide while not casting.
								// Any other state, or no bound service, keeps it shown and re-arms
								// the timer instead of dropping the hide.
								shouldHide = state == 6 || state == 2;
							}
						}

						if (shouldHide) {
							hideControllerIfAllowed();
						} else {
							// Re-arms the hide with the full preference timeout, so the controller
							// is checked again one timeout later.
							scheduleHide(true);
						}
					}
					break;
				case MSG_HIDE_CHANNELS:
					hideChannels();
					break;
				case MSG_UPDATE_SYSTEM_UI: {
					Activity activity = getActivity();
					if (activity != null) {
						activity.invalidateOptionsMenu();
						// Re-posts itself every second for as long as an activity is attached,
						// which rebuilds the options menu until the message is removed.
						handler.sendEmptyMessageDelayed(MSG_UPDATE_SYSTEM_UI, 1000);
					}
					break;
				}
				case MSG_BLINK:
					// Blink cycle is 2000 ms hidden then 1000 ms visible, a 3-second period. It
					// runs until EVENT_RECORD_FINISHED or onDestroy removes MSG_BLINK.
					if (recordIndicator.getVisibility() == View.VISIBLE) {
						recordIndicator.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(MSG_BLINK, 2000);
					} else {
						recordIndicator.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(MSG_BLINK, 1000);
					}
					break;
			}
			return true;
		}
	});

	/**
	 * While the list scrolls, the controller is shown with a timeout of 0, so it never auto-hides.
	 * When scrolling stops, the normal timeout starts again. showChannels attaches this listener
	 * and the two hide methods detach it.
	 */
	final private RecyclerView.OnScrollListener scrollListener =
			new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(
						@NonNull RecyclerView recyclerView, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						showControllerWithTimeout();
					} else {
						showController(0);
					}
				}
			};

	/**
	 * A single instance is reused for every restartLoader call.
	 */
	private final StateLoaderCallbacks stateLoaderCallbacks = new StateLoaderCallbacks();

	/**
	 * Removes any pending hide first, so at most one is queued. With schedule true and a timeout
	 * of 5000, the controller hides 5 s after the last call.
	 */
	private void scheduleHide(boolean schedule) {
		handler.removeMessages(MSG_HIDE);
		if (schedule) {
			handler.sendEmptyMessageDelayed(MSG_HIDE, getTimeoutMillis());
		}
	}

    /**
     * Writes the current time in the locale's short time format. clockTicker calls it each second,
     * and updateClock removes that ticker before it sets clockView to null.
     */
    static void updateClockText(MediaControllerFragment f) {
		f.clockView.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(new Date()));
    }

    /**
     * Detaches the scroll listener only while the list is open and the categories are not shown.
     * It then slides the panel back and clears the shown program.
     */
    void hideChannels() {
        if (!channelsFragment.isChannelListHidden() && !channelsFragment.isCategoriesShown()) {
            getPlayerController().getRecyclerView().removeOnScrollListener(scrollListener);
        }

        channelsFragment.restoreSlide();
        channelsFragment.clearProgram(false);
    }

    /**
     * Returns true when the key is consumed. BACK acts only on ACTION_UP but is consumed on both
     * the down and the up event, and every other key acts only on ACTION_DOWN.
     */
    public boolean onKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// A shown program takes the first back press; only the next one closes the list or
				// the player.
				if (channelsFragment.clearProgram(true)) {
					return true;
				}

				if (!channelsFragment.isChannelListHidden()) {
                    hideChannels();
                } else {
                    if (controllerView.isEnabled()) {
                        View view = getView();
                        // In touch mode, or when nothing was left to hide, back exits the player.
                        // Otherwise the first back press only hides the controller.
                        if ((view == null || !view.isInTouchMode()) && hideControllerIfAllowed()) {
                            return true;
                        }
                    }
					exitPlayer();
				}
			}
			return true;
		} else if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

		FragmentActivity activity = getActivity();
		if (activity == null) {
            return false;
        }

		// While recording, or while playing media from an external intent, channel changes are
		// blocked. Navigation and enter keys only show the controller, and every other key is
		// swallowed.
		PlaybackService svc = PlaybackServiceConnector.getService();
		if ((svc != null && svc.requirePlayer().isRecording()) || hasExternalIntentMedia()) {
			if (KEY_NAMES.get(keyCode) != null || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				return showControllerWithTimeout();
			}
			return true;
		}

		// A digit opens the channel number dialog with the highest channel number plus one; for a
		// highest number of 120, the dialog gets 121. The key is consumed even when the query
		// fails or returns nothing.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			ChannelPlayer player = (ChannelPlayer)activity;

			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = new DatabaseHelper(requireContext()).getReadableDatabase();
				cursor = db.rawQuery("SELECT MAX(number) FROM channels WHERE playlist_id=?",
						new String[] {String.valueOf(App.getInstance().getPlaylist().getId())});
				// A fresh DatabaseHelper is opened for each key press, and both the cursor and the
				// database are closed in finally.
				if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
					int max = cursor.getInt(0);
					player.getDialogManager().show(ChannelNumberDialogFragment.newInstance(keyCode, max + 1));
					return true;
				}
			} catch (Exception e) {
				Analytics.getInstance().logError(TAG, "Error retrieving channels count", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return true;
		}

		// If no branch acts, a navigation key falls through to the switch below. The arrow and
		// page keys have no case there, so they end up returning false.
		boolean acted = false;
		if (KEY_NAMES.get(keyCode) != null) {

			if (channelsFragment.isNavigable()) {
				// the channel list handles the key itself
				acted = channelsFragment.handleKeyEvent(keyCode);
			} else {
				// Under this flag the arrow keys follow the channel-switch preference, just as the
				// channel keys do.
				boolean switchOnChannelPage = controllerView.getOverlayState() == 1;

				// Channel keys, and arrows while the overlay is in channel mode, switch channels
				// as set in the preferences.
				if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || switchOnChannelPage) {

					DpadSwitchMode mode = AppPreferences.getInstance(getContext()).getDpadSwitchChannels();
					if (mode != DpadSwitchMode.DISABLED) {
						// TRUE means next, FALSE means previous, and null means the current mode
						// does not map this key, in which case the controller is only shown.
						Boolean up = mode.matchKeyCode(keyCode);
						if (up != null) {
							if (up == true) {
								getPlayerController().nextChannel();
							} else {
								getPlayerController().previousChannel();
							}
							// Keeps the playback controls visible for a full timeout after the
							// switch, so the new channel can be seen.
							resetHideTimer();
							acted = true;
						} else {
							acted = showControllerWithTimeout();
						}
					} else {
						acted = showControllerWithTimeout();
					}
				} else {
					acted = showControllerWithTimeout();
				}
			}

			if (acted) {
				return true;
			}
		}

		// Ignores auto-repeat, so holding play/pause toggles playback only once. The action is
		// already known to be DOWN at this point.
		boolean firstDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return showControllerWithTimeout();
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				if (firstDown) {
					controllerView.togglePlayback();
				}
				return true;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY: {
				if (firstDown) {
					controllerView.setPaused(false);
				}
				return true;
			}
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP: {
				if (firstDown) {
					controllerView.setPaused(true);
				}
				return true;
			}
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				getPlayerController().nextChannel();
				resetHideTimer();
				return true;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				getPlayerController().previousChannel();
				resetHideTimer();
				return true;
			}
			case KeyEvent.KEYCODE_MEDIA_REWIND: {
				if (svc != null) {
					svc.requirePlayer().previous();
				}
                return false;
			}
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
				if (svc != null) {
					svc.requirePlayer().next();
				}
				return false;
			}
			// Acts only when the stored previous channel belongs to the current playlist.
			// Otherwise the switch breaks and the key returns false. The channel is looked up
			// asynchronously and applied in the callback.
			case KeyEvent.KEYCODE_LAST_CHANNEL: {
				AppPreferences appPreferences = AppPreferences.getInstance(getContext());
				long playlistId = ((ChannelPlayer) getActivity()).getPlaylistId();
				if (playlistId != appPreferences.getPreviousPlaylistId())
					break;

				if (firstDown) {
					int previousChannel = appPreferences.getPreviousChannelNumber();
					App.getInstance().queryChannels(previousChannel, ch -> ChannelsFragment.applyItem(getPlayerController(), (ChannelOptions) ch));
					showControllerWithTimeout();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false while program data is shown, leaving back to the caller. Otherwise it always
	 * consumes the press: it closes the list, hides an active gesture overlay, or shows the
	 * controller.
	 */
	public boolean onBackPressed() {
		if (viewModel.hasData()) {
			return false;
		}
		if (!channelsFragment.isChannelListHidden()) {
			hideChannelsAndController();
		} else if (controllerView.isGestureActive()) {
			hideControllerIfAllowed();
        } else {
            showControllerWithTimeout();
        }
        return true;
	}

	@MainThread
	void showChannels() {
		// Cancels a pending scroll hide so the panel that is opening is not closed 500 ms later.
		handler.removeMessages(MSG_HIDE_CHANNELS);
		if (channelsFragment.isChannelListHidden()) {
			// Passes false, so opening the list hides the controls without switching the activity
			// back to fullscreen.
			hideControllerView(false);
            getPlayerController().getAdapter().notifySelection(true, true);
			RecyclerView rv = getPlayerController().getRecyclerView();
			rv.removeOnScrollListener(scrollListener);
			// The listener is removed before it is added, so repeated opens never register it
			// twice.
			rv.addOnScrollListener(scrollListener);
		}
		channelsFragment.expandPanel();
	}

	/**
	 * @param allowCancel if true, the activity is switched back to fullscreen.
	 * @return true if any part of the controller was hidden.
	 */
	@MainThread
	public boolean hideControllerView(boolean allowCancel) {
    	// True when the gesture overlay was disabled or the playback controls were hidden, or
    	// both.
    	boolean result = false;
		if (controllerView.isGestureActive()) {
			controllerView.setFocusListenerEnabled(false);
            controllerView.setOverlayEnabled(false);
            result = true;
        }

        if (controllerView.isOverlayVisible()) {
        	controllerView.setPlaybackVisible(false);
        	result = true;
        }

		// The host must be a VideoActivity, or this cast throws.
		VideoActivity activity = (VideoActivity) getActivity();
		if (allowCancel && activity != null) {
			activity.setFullscreen(true);
		}

        return result;
	}

	ChannelsFragment getPlayerController() {
    	return channelsFragment.getChannelsFragment();
	}

	public MediaControllerChannelsFragment getChannelsFragment() {
		return channelsFragment;
	}

	@Deprecated
	public MediaControllerView getControllerView() {
		return controllerView;
	}

	/**
	 * Parses the activity intent on every call. It is true only when the intent yields a command
	 * whose channel options are the default page; this hides the navigation buttons and blocks
	 * channel keys.
	 */
	private boolean hasExternalIntentMedia() {
		PlayCommand command = PlayCommands.fixHeaders(PlayCommand.parseIntent(requireActivity().getIntent()));
		return command != null && command.getChannelOptions().isDefaultPage();
	}

	@MainThread
	public boolean hideControllerIfAllowed() {
		VideoActivity activity = (VideoActivity) getActivity();
		if (activity == null) {
			return false;
		}

		// While casting, panels are hidden only when locked or in picture-in-picture mode.
		boolean closeVisible = !ChromecastService.getInstance(getContext()).isConnected();

		// While casting, this returns false unless the screen is locked or in picture-in-picture,
		// so the controller stays visible over the cast session.
		if (closeVisible || locked || activity.isInPictureInPictureMode()) {
			return hideControllerView(true);
		} else {
			return false;
		}
	}

	/**
	 * Raw LoaderCallbacks: the result is cast to FavoriteState and handed to the controller view,
	 * and reset needs no cleanup.
	 */
	private class StateLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		@NonNull
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			return new ChannelStateLoader(requireContext(), currentItem.getChannelOptions());
		}

		@Override
		public void onLoadFinished(@NonNull Loader loader, Object data) {
			MediaControllerView.FavoriteState state = (MediaControllerView.FavoriteState) data;
			controllerView.setFavoriteState(state);
		}

		@Override
		public void onLoaderReset(@NonNull Loader loader) {
		}
	}

	/**
	 * A finishing activity or a null item clears currentItem. The playlist id is updated on every
	 * call, while the position, item, state runnable, loader and program are refreshed only when
	 * the channel changes.
	 */
	public void setPlaylistItem(PlayCommand item) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || item == null) {
			currentItem = null;
			return;
		}

		ChannelOptions opts = item.getChannelOptions();
		getPlayerController().setPlaylistId(opts.getPlaylistId());

		if (currentItem == null || !opts.isSameChannel(currentItem.getChannelOptions())) {
			getPlayerController().setInitialPosition(opts.getNumber());
			currentItem = item;
			activity.runOnUiThread(new FragmentStateRunnable(this, opts));
			// restartLoader drops the previous channel's loader, so the cached FavoriteState is
			// not redelivered. onCreateLoader reads currentItem, which is why it is assigned above
			// first.
			getLoaderManager().restartLoader(12, null, stateLoaderCallbacks);
			channelsFragment.clearProgram(false);
		}
	}

	/**
	 * Caches its last result. onStartLoading redelivers the cache instead of querying again, and
	 * onReset drops it so the next start queries afresh.
	 */
	public static class ChannelStateLoader extends AsyncTaskLoader {

		private final ChannelOptions channel;
		private MediaControllerView.FavoriteState lastResult;

		public ChannelStateLoader(Context context, ChannelOptions channel) {
			// Holds the application context, so a loader that outlives the activity does not keep
			// the activity alive.
			super(context.getApplicationContext());
			this.channel = channel;
		}

		@Override
		public void deliverResult(Object data) {
			lastResult = (MediaControllerView.FavoriteState) data;
			super.deliverResult(lastResult);
		}

		@Override
		public Object loadInBackground() {
			ContentResolver cr = getContext().getContentResolver();
			boolean favorite = false;
			Cursor cursor = ContentResolverCompat.query(cr,
					ProviderContract.getUris().channelUri(channel.getChannelId()),
					PROJECTION, null, null, null, null);

			try {
				// favorite is true only when a row exists and its column is non-null and non-zero.
				// A missing row or a query error leaves it false.
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("favorite");
					favorite = !cursor.isNull(index) && cursor.getInt(index) != 0;
				}
			} catch (Exception e) {
				// ignore
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// For any playlist other than -2, active is true only if a channel with the same URL
			// exists in playlist -2. A channel from playlist -2 itself stays active.
			boolean hasFree = true;
			if (-2L != channel.getPlaylistId()) {
				cursor = ContentResolverCompat.query(cr,
						ProviderContract.getUris().channelsUri(),
						new String[]{"_id"}, "url=? AND playlist_id=?",
						new String[]{String.valueOf(channel.getDbUrl()), String.valueOf(-2L)},
						null, null);

				try {
					// A null or empty cursor, or an exception, gives false.
					hasFree = cursor != null && cursor.moveToFirst();
				} catch (Exception e) {
					hasFree = false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			MediaControllerView.FavoriteState state = new MediaControllerView.FavoriteState();
			state.active.set(hasFree);
			state.favorite.set(favorite);
			return state;
		}

		@Override
		protected void onReset() {
			lastResult = null;
		}

		@Override
		protected void onStartLoading() {
			if (lastResult != null) {
				super.deliverResult(lastResult);
			} else {
				forceLoad();
			}
		}
	}

	/**
	 * onResume passes this through applyControlsVisibility, where a value of 0 queues no hide.
	 */
	private long getTimeoutMillis() {
		return ru.bellevio.android.iptv.common.util.AppPreferences.getInstance(getContext()).getVideoPlayerUiTimeout();
	}

	/**
	 * Hides the current clock first, because the mode may move it to another view.
	 */
	private void updateClock() {
    	if (clockView != null) {
			clockView.setVisibility(View.GONE);
		}

    	View view = getView();
		if (view == null) {
			return;
		}

		Context context = getContext();
		if (context == null) {
			return;
		}

		// UI uses the app bar clock, shown only while the overlay is visible. ALWAYS uses the main
		// clock, shown only while the overlay is hidden. NO stops the ticker and returns before it
		// is restarted.
		switch (ru.bellevio.android.iptv.common.util.AppPreferences.getInstance(context).getClockMode()) {
			case UI:
				clockView = view.findViewById(R.id.clock_appbar);
				if (controllerView.isOverlayVisible()) {
					clockView.setVisibility(View.VISIBLE);
				}
				break;
			case ALWAYS:
				clockView = view.findViewById(R.id.clock_always);
				if (!controllerView.isOverlayVisible()) {
					clockView.setVisibility(View.VISIBLE);
				}
				break;
			case NO:
				controllerView.removeCallbacks(clockTicker);
				clockView = null;
				return;
		}

		clockTicker.run();
	}

    /**
     * Leaves fullscreen and enables the focus listener. A timeout of 0 only cancels the pending
     * hide, so the controls stay up.
     */
    private void applyControlsVisibility(long timeout) {
        controllerView.setFocusListenerEnabled(true);
        ((VideoActivity) requireActivity()).setFullscreen(false);
        scheduleHide(timeout != 0);
    }

    /**
     * While recording, it only asks through the stop dialog and leaves the player open. Otherwise
     * it stops the service, if one is bound, and finishes the activity.
     */
    private void exitPlayer() {
        PlaybackService svc = PlaybackServiceConnector.getService();
        if (svc != null) {
            if (svc.requirePlayer().isRecording()) {
				IptvUtils.showDialog(getChildFragmentManager(), new StopRecordDialog());
				return;
            }
            svc.stop();
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

	/**
	 * Moves the clock and the record indicator between the app bar and the main positions, keeping
	 * their state when it does.
	 */
	private void updateClockAndIndicator(boolean showOnAppBar) {
    	if (getContext() == null) {
    		return;
		}

		TextView clock = clockView;
		// The labelled break leaves the clock hidden when it is not going to the app bar and the
		// mode is not ALWAYS. A null clock means clock mode NO, so nothing is shown.
		showClock:
		if (clock != null) {
			clock.setVisibility(View.GONE);

			View view = getView();
			if (view != null) {
				int id;
				if (showOnAppBar) {
					id = R.id.clock_appbar;
				} else if (AppPreferences.getInstance(getContext()).getClockMode() == AppPreferences.ClockMode.ALWAYS) {
					id = R.id.clock_always;
				} else {
					break showClock;
				}
				clockView = view.findViewById(id);
			}

			clockView.setText(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(new Date()));
			clockView.setVisibility(View.VISIBLE);
		}

		View view = getView();
		if (view != null) {
			// The old view's visibility is copied to the new one. An indicator caught in its
			// visible blink phase shows up at once in the new place.
			int visibility = recordIndicator.getVisibility();
			recordIndicator.setVisibility(View.GONE);
			// MSG_BLINK reads this field, so blinking carries on in the newly picked view.
			recordIndicator = view.findViewById(showOnAppBar ? R.id.record_indicator_appbar : R.id.record_indicator_main);
			recordIndicator.setVisibility(visibility);
		}
	}

    public void hideRecordIndicator() {
    	recordIndicator.setVisibility(View.GONE);
	}

    public void showAppBarIndicators() {
    	updateClockAndIndicator(true);
	}

    public void showMainIndicators() {
		updateClockAndIndicator(false);
    }

	/**
	 * Pages of the channels picked by category position in the player, latest first.
	 */
	public Deque<PageSpec> getPageHistory() {
		return pageHistory;
	}

	/**
	 * The controller's channel list button opens the channel list, or closes it when it is open.
	 */
	public void toggle() {
		if (channelsFragment.isChannelListHidden()) {
			showChannels();
		} else {
			hideChannelsAndController();
		}
	}

	/**
	 * Shows the controller again, so a playback message comes with it.
	 */
	public void refresh() {
		showControllerWithTimeout();
	}

	public void onExitClick(View button) {
		exitPlayer();
	}

	/**
	 * Clears the lock and shows the controller, which starts the normal auto-hide timeout.
	 */
	public void onUnlockClick(View button) {
		locked = false;
		unlockButton.setVisibility(View.GONE);
		showControllerWithTimeout();
	}

	public void onChannelSelected(ChannelOptions numberedChannel) {
		controllerView.showChannel(numberedChannel);
	}

	/**
	 * Re-posts itself on controllerView every second. updateClock in mode NO and onDestroy remove
	 * it.
	 */
	private final Runnable clockTicker = new Runnable() {
		@Override
		public void run() {
			updateClockText(MediaControllerFragment.this);
			controllerView.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
		}
	};

	/**
	 * Registered with the sleep timer, so a change in its state rebuilds the options menu.
	 */
	private final Runnable stateChangeTask = () -> {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_player_controller, container, false);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// The fields are set before any listener is wired, because the callbacks and key handling
		// read controllerView, viewModel and channelsFragment.
		controllerView = view.findViewById(R.id.controller_view);
		viewModel = ViewModelProviders.of(requireActivity()).get(ProgramViewModel.class);
		channelsFragment = (MediaControllerChannelsFragment) getChildFragmentManager().findFragmentById(R.id.channels_list_container);

		controllerView.setClickListeners(new MediaControllerClickListener(this), ch -> ChannelsFragment.applyItem(getPlayerController(), ch));
		controllerView.setGestureActions(new FragmentUpdateRunnable(this), () -> getPlayerController().getAdapter().notifySelection(true, false));
		controllerView.setHomeClickListener(v -> showChannels());
		controllerView.setHideCallback(hideTask);

		updateClock();
		SleepTimer.sharedInstance.addListener(stateChangeTask);

		// Unregistered in onDestroy; only the "clock" key gets a response.
		PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);

		controllerView.post(new MediaControllerRunnable(this));

		unlockButton = view.findViewById(R.id.screen_unlock);
		unlockButton.setOnClickListener(new FragmentClickListener(this));
		recordIndicator = view.findViewById(R.id.record_indicator_main);

		controllerView.setNavListeners(new NextChannelClickListener(this), new PreviousChannelClickListener(this));
		// Media from an external intent has no channel list to step through, so the navigation
		// buttons are hidden.
		controllerView.setNavVisible(!hasExternalIntentMedia());
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		FragmentActivity activity = requireActivity();

		// onDestroy observes the service again to remove this fragment as an event listener.
		PlaybackServiceConnector.observeService(activity, new MediaControllerServiceConsumer(this));

		// A restored lock also brings back the unlock button, so the user can leave the locked
		// state.
		if (savedInstanceState != null) {
			boolean lock = savedInstanceState.getBoolean("lock_screen", false);
			locked = lock;
			unlockButton.setVisibility(lock ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewStateRestored.
		outState.putBoolean("lock_screen", locked);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyControlsVisibility(getTimeoutMillis());
	}

	@Override
	public void onDestroy() {
		// Every handler message is removed here, so no hide, blink or menu refresh runs after
		// destruction.
		FragmentActivity activity = requireActivity();
		PlaybackServiceConnector.observeService(activity, service -> service.removeEventListener(this));
		controllerView.removeCallbacks(clockTicker);
		PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
		handler.removeMessages(MSG_HIDE);
		handler.removeMessages(MSG_HIDE_CHANNELS);
		handler.removeMessages(MSG_UPDATE_SYSTEM_UI);
		handler.removeMessages(MSG_BLINK);
		SleepTimer.sharedInstance.removeListener(stateChangeTask);
		// Leaving the player also stops a running sleep timer.
		SleepTimer.sharedInstance.stop();

		App.getInstance().getChannelHolder().removeObserver(this);

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		controllerView.inflateMenu(inflater, menu);

		Context context = requireContext();
		MenuItem item = menu.findItem(R.id.menu_lock_screen);
		// The lock item is hidden in TV mode, and the picture-in-picture item is shown only where
		// the device supports it.
		item.setVisible(!ru.bellevio.android.iptv.common.util.AppPreferences.getInstance(context).isTvMode());

		item = menu.findItem(R.id.menu_pip);
		item.setVisible(ru.bellevio.android.iptv.common.util.DeviceUtils.isPipSupported(context));

		// The recording item is shown only when the controller view left it visible and the
		// application allows the recording menu.
		item = menu.findItem(R.id.menu_recording);
		// The controller view has already hidden it where recording is locked or while casting.
		item.setVisible(item.isVisible() && IptvApplication.getInstance(getActivity()).isRecordingMenuVisible());
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			VideoActivity activity = (VideoActivity) requireActivity();
			activity.getDialogManager().show(new VideoSettingsDialogFragment());
			return true;
		}

		if (item.getItemId() == R.id.menu_lock_screen) {
			// After locking, the next key or tap calls showController, which shows only the unlock
			// button.
			locked = true;
			hideControllerIfAllowed();
			return true;
		}

		if (item.getItemId() == R.id.menu_sleep_timer) {
			VideoActivity activity = (VideoActivity) requireActivity();
			activity.getDialogManager().show(new SleepTimerDialog());
			return true;
		}

		if (item.getItemId() == R.id.menu_pip) {
			PlaybackService svc = PlaybackServiceConnector.getService();
			if (svc != null) {
				svc.enterPipIfActive();
			}
			return true;
		}

		return controllerView.handleMenuItem(item);
	}

	/**
	 * Does nothing when hide-on-scroll is off in the preferences.
	 */
	public void scheduleScrollHide() {
		if (AppPreferences.getInstance(getContext()).isHideOnScroll()) {
			handler.removeMessages(MSG_HIDE_CHANNELS);
			// Debounces the hide to 500 ms: each call restarts the delay, so the list closes half
			// a second after the last call.
			handler.sendEmptyMessageDelayed(MSG_HIDE_CHANNELS, 500);
		}
	}

	/**
	 * Shows the controller with the timeout from the preferences.
	 */
	@MainThread
	public boolean showControllerWithTimeout() {
		return showController(getTimeoutMillis());
	}

	/**
	 * @param timeoutDelay hide delay; 0 keeps the controller shown
	 * @return true if the screen is locked, or if the controller was disabled and is shown now.
	 */
	@MainThread
	public boolean showController(long timeoutDelay) {
		// When locked, the controller stays hidden and the unlock button shows for one timeout,
		// after which MSG_HIDE removes it.
		if (locked) {
			hideControllerIfAllowed();
			unlockButton.setVisibility(View.VISIBLE);

			handler.removeMessages(MSG_HIDE);
			handler.sendEmptyMessageDelayed(MSG_HIDE, getTimeoutMillis());
			return true;
		}

		// The activity check comes first, so a detached fragment returns false before the list or
		// the view model is consulted.
		Activity activity = getActivity();
		// Nothing is shown while the list is open, program data is shown, or in
		// picture-in-picture.
		if (activity == null || !channelsFragment.isChannelListHidden()
				|| viewModel.hasData()
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode())
			return false;

		// An active gesture overlay is left as it is. Only the controls visibility and the hide
		// timer are updated then.
		boolean gestureInactive = !controllerView.isGestureActive();
		// True only when no gesture is active and the view was disabled, that is, when this call
		// brings up a hidden controller.
		boolean changed =
				gestureInactive && !controllerView.isEnabled();

		if (gestureInactive) {
			controllerView.setOverlayEnabled(true);
		}
		applyControlsVisibility(timeoutDelay);

		return changed;
	}

	/**
	 * Makes the playback controls visible and restarts the hide countdown from zero.
	 */
	public void resetHideTimer() {
		controllerView.setPlaybackVisible(true);
		scheduleHide(true);
	}

	static {
		// Lists the navigation and channel keys that onKeyEvent routes to the channel list or to
		// channel switching.
		KEY_NAMES = new SparseArray<>();
		KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_DOWN, "down");
		KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_UP, "up");
		KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_LEFT, "left");
		KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_RIGHT, "right");
		KEY_NAMES.put(KeyEvent.KEYCODE_CHANNEL_DOWN, "channel_down");
		KEY_NAMES.put(KeyEvent.KEYCODE_CHANNEL_UP, "channel_up");
		KEY_NAMES.put(KeyEvent.KEYCODE_PAGE_DOWN, "page_down");
		KEY_NAMES.put(KeyEvent.KEYCODE_PAGE_UP, "page_up");
	}

    /**
     * Returns a raw Pair of Booleans. With the list open, no program data and no lock, it yields
     * (false, true).
     */
    Pair getIndicatorState() {
		// Both flags need no program data and no lock; the first also needs the channel list
		// closed.
		boolean noData = viewModel.liveData.getValue() == null;
		// The view model's live value is read directly, so the result reflects its current value
		// at the moment of the call.
		boolean mainVisible = channelsFragment.isChannelListHidden() && noData && !locked;

        return new Pair(mainVisible, noData && !locked);
    }

    /**
     * Slides the panel away completely, unlike hideChannels, which restores the slide and clears
     * the shown program.
     */
    void hideChannelsAndController() {
        if (!channelsFragment.isChannelListHidden() && !channelsFragment.isCategoriesShown()) {
            getPlayerController().getRecyclerView().removeOnScrollListener(scrollListener);
        }

        channelsFragment.hideChannelsSlide();
    }

    @Override
    @AnyThread
    public void onPlayerEvent(PlayerEvent ev) {
        // Players report on their own thread; the menu and indicators change on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this same method on the main thread with the same event.
            handler.post(() -> onPlayerEvent(ev));
            return;
        }
        switch (ev) {
            case Playing: {
                // Re-arms the hide only if one was pending, so a controller shown with timeout 0
                // stays up.
                if (handler.hasMessages(MSG_HIDE)) {
                    scheduleHide(true);
                }
                controllerView.runAudioTrackAction(true);
                break;
            }
            case VisualStarted:
                controllerView.updateSubtitlesMenu(true);
                break;
            case Stopped:
                controllerView.updateSubtitlesMenu(false);
                controllerView.runAudioTrackAction(false);
                PlaybackService service = PlaybackServiceConnector.getService();
                if (service != null) {
                    controllerView.updateCodecMenu(service.requirePlayer().getPlayerOutput());
                }

                break;
            case RecordingStarted:
                // Starts blinking at once; the MSG_BLINK handler keeps re-posting until the
                // recording stops.
                handler.sendEmptyMessage(MSG_BLINK);
                break;
            case RecordingStopped:
                handler.removeMessages(MSG_BLINK);
                // The post runs after the removal, so the indicator ends hidden whatever blink
                // phase it was in.
                handler.post(this::hideRecordIndicator);
                break;
        }
    }

	@Override
	@AnyThread
	public void onChanged(Object object) {
		// Called by the channel holder that onDestroy unregisters from; its value must be a
		// PlayCommand.
		PlayCommand command = (PlayCommand) object;

		// Posted to the view's queue, so setPlaylistItem runs on the UI thread whatever thread
		// delivered the change.
		controllerView.post(() -> setPlaylistItem(command));
	}

    @Override
    public void onHidden() {
        // When the channel panel finishes hiding, the controller comes back with the normal
        // timeout.
        showControllerWithTimeout();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the clock preference changes what this fragment shows.
        if ("clock".equals(key)) {
            updateClock();
        }
    }
}
