/*
 * Common base of the channel screens: it owns a cast bar (ChromecastBar), a deferred dialog
 * manager and the current channels view mode, and turns play requests into player launches.
 * onCreate sets the subclass layout and calls initChannels, which reads the view mode, builds the
 * cast bar and starts listening to the default shared preferences; onDestroy releases the bar and
 * stops listening. When "channels_view_mode" changes to a new value, the menu is rebuilt and the
 * subclass's onViewModeChanged swaps its fragments. playChannel routes each command to a video
 * player, to the search-URL check, or to the subclass's openChannel.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import ru.bellevio.android.iptv.common.chromecast.ChromecastBar;
import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.icon.IconsStoragePermission;
import ru.bellevio.android.iptv.common.player.launcher.DuckDuckGoActivity;
import ru.bellevio.android.iptv.common.player.launcher.VideoPlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileChooser;
import ru.bellevio.android.iptv.common.util.FontScaler;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

/**
 * Base activity for displaying channels tree/list.
 */
public abstract class BaseChannelsActivity extends IptvBaseActivity implements
        ChannelPlayer,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Cached copy of the stored view mode, read in initChannels and updated only when the
	 * preference really changes.
	 */
	private int channelsViewMode;

	protected ChromecastBar castManager;

	/**
	 * Handed to channel adapters through getAdapterListener.
	 */
	final IconsStoragePermission adapterListener =
			new IconsStoragePermission(this, new ActivityRefreshRunnable(this));

	/**
	 * Created with the activity's support fragment manager; onPause and onResume forward to it.
	 */
	private final DeferredDialogManager dialogManager =
	        new DeferredDialogManager(getSupportFragmentManager());

	@Override
	public final DeferredDialogManager getDialogManager() {
		return dialogManager;
	}

	protected abstract void openChannel(PlayCommand command);

	protected abstract int getLayoutId();

	@Override
    public void changeIcon(long id, String name) {
	    FileChooser.INSTANCE.pickImageFor(this, id, name);
    }

	@Override
	public boolean canChangeIcon() {
		return true;
	}

	/**
	 * Adds the screen's own items to the options menu; the Cast item by default.
	 */
	public boolean populateOptionsMenu(Menu menu) {
		castManager.inflateMenu(getMenuInflater(), menu);
		return true;
	}

	public boolean createOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	@Nullable
	public ChannelsRecyclerAdapter.TitleListener getAdapterListener() {
		return adapterListener;
	}

	protected abstract Toolbar getToolbar();

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean supportsFavorites() {
	    return true;
    }

	/**
	 * Subclasses override this and must call super first, because it sets channelsViewMode and
	 * castManager, and their fragment creation reads the mode through getViewMode.
	 */
	protected void initChannels(Bundle savedInstanceState) {
        channelsViewMode = AppPreferences.getInstance(this).getChannelsViewMode();

	    castManager = new ChromecastBar(this, savedInstanceState);
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

	protected int getViewMode() {
		return channelsViewMode;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        Objects.requireNonNull(castManager);

    	return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FileChooser sees the result first, for the image picks started by changeIcon, before the
		// default handling.
		FileChooser.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// As in the player: the chosen language and font size apply to every channel screen.
		AppPreferences appPreferences = AppPreferences.getInstance(base.getApplicationContext());
		// The locale wrapper is applied first and the font scale wraps it; the result becomes the
		// activity's base context.
		Context localizedContext = appPreferences.getLanguageLocale().wrapContext(base);
		super.attachBaseContext(FontScaler.applyFontScale(localizedContext));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// The layout must be set before initChannels, since subclasses look up views such as the
		// toolbar there.
		initChannels(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		castManager.release();
		// Unregisters the listener added in initChannels so the destroyed activity gets no more
		// preference callbacks.
		PreferenceManager
				.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.onPause();
		castManager.onPause();
	}

	@Override
	protected void onResume() {
		// Dialog and cast managers resume before super.onResume, the reverse of onPause, where
		// they pause after super.
		dialogManager.onResume();
		castManager.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
        // Stores the cast bar state in the bundle that initChannels later hands to the
        // ChromecastBar constructor.
        castManager.saveState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("channels_view_mode".equals(key)) {
				final int viewMode = AppPreferences.getInstance(this).getChannelsViewMode();
				// Acts only on a real change; the cached value is updated before onViewModeChanged
				// so the subclass's getViewMode already returns the new mode.
				if (channelsViewMode != viewMode) {
					channelsViewMode = viewMode;
                    supportInvalidateOptionsMenu();
					onViewModeChanged();
				}
		}
	}

	protected abstract void onViewModeChanged();

    /**
     * Asks each ChannelsRecyclerFragment attached to this activity's fragment manager to rebind
     * all its items.
     */
    public void refreshFragments() {
        for (Fragment f: getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelsRecyclerFragment) {
                ((ChannelsRecyclerFragment) f).getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStart() {
	    super.onStart();

        Context context = getToolbar().getContext();
        int popupTheme = getToolbar().getPopupTheme();
        if (popupTheme != 0) {
            ContextThemeWrapper popupContext = new ContextThemeWrapper(context, popupTheme);
        }
    }

	/**
	 * Plays the command: remembers the channel, launches a video player for video URLs,
	 * otherwise opens the channel.
	 */
	@Override
	public final void playChannel(@NonNull PlayCommand playCommand) {
		boolean isAdult = false;
		if (PlayCommands.isLaLiga(playCommand.getChannelOptions())) {
			if (isAdult) {
				if (!isFinishing())
					Toast.makeText(this, R.string.content_blocked, Toast.LENGTH_LONG).show();
				return;
			}
		}

		ChannelOptions options = playCommand.getChannelOptions();

		// Only non-negative channel numbers are saved as the last channel; a command whose number
		// is -1 still plays but is not remembered.
		if (options.getNumber() >= 0) {
			AppPreferences.getInstance(this).setLastChannel(options);
		}

		// A URL that may be a video goes to the video launcher and never reaches openChannel; a
		// toast reports a failed launch unless the activity is finishing.
		if (VideoPlayerLauncher.mayBeVideoUrl(playCommand.getUri())) {
			if (!VideoPlayerLauncher.play(this, playCommand)) {
				if (!isFinishing())
					Toast.makeText(this, R.string.dialog_cant_play_video_title, Toast.LENGTH_LONG).show();
			}
			return;
		}
		// When this returns true the command counts as handled and openChannel is skipped.
		if (DuckDuckGoActivity.isSearchUrl(this, playCommand))
			return;

		openChannel(playCommand);
	}

}
