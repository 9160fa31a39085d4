/*
 * Shows recordings in two fixed tabs over the pager from PagerActivity: tab 0 lists all channels
 * in the current view mode, tab 1 holds a ChannelsFragment. Choosing a channel either plays a
 * recording, for one special channel id, or opens ChannelRecordingsActivity for that channel. On a
 * view-mode change the adapter is notified, and since every item reports POSITION_NONE the pager
 * rebuilds both pages.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public abstract class BaseRecordingsActivity extends PagerActivity {

	private static final String TAG = BaseRecordingsActivity.class.getSimpleName();

	@Override
	protected Page getPage() {
		return Page.allChannels();
	}

    private class RecordingsPagerAdapter extends FragmentStatePagerAdapter {

		public RecordingsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@NonNull
        @Override
	    public Fragment getItem(int position) {
		    // Tab 1 ignores the view mode; only tab 0 depends on it.
		    if (position == 1) {
				return new ChannelsFragment();
			}

	        ChannelsRecyclerFragment fragment;

		    // The call's result on the view mode picks list (0), grid (1) or tile (2); any other
		    // value throws.
		    switch (com.google.firebase.crashlytics.h.j.l0.j(getViewMode())) {
                case 0:
                    fragment = new ListChannelsFragment();
                    break;
                case 1:
                    fragment = new GridChannelsFragment();
                    break;
                case 2:
                    fragment = new TileChannelsFragment();
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown view mode");
            }

            fragment.setPlaylistArguments(getPlaylistId(), Page.allChannels(), true);

		    return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return position == 1
					? getString(R.string.recordings_by_date)
					: getString(R.string.recordings_by_channel);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate each page, which is
			// how a new view mode reaches tab 0.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Pending page transactions are flushed through the guarded finishUpdate before the
			// primary item is set.
			finishUpdate(container);
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void finishUpdate(@NonNull ViewGroup container) {
			// A NullPointerException from the base finishUpdate is logged to analytics and
			// swallowed, so the pager keeps running.
			try {
				super.finishUpdate(container);
			} catch (NullPointerException exception) {
				Analytics.getInstance().logError(
						TAG,
						"Caught NullPointerException in FragmentPagerAdapter.finishUpdate(...)",
						exception
				);
			}
		}
	}

	@Override
	public long getPlaylistId() {
		Playlist playlist = App.getInstance().getPlaylist();
		// Returns -1 when the application has no playlist loaded.
		return playlist != null ? playlist.getId() : -1;
	}

	/**
	 * Plays the recording for the special channel id, otherwise opens the channel's recordings.
	 */
	@Override
	protected void openChannel(PlayCommand command) {
		final ChannelOptions options = command.getChannelOptions();

		// Only this one id goes to the subclass's playRecording; every other channel opens its
		// recordings list.
		if (options.getChannelId() == 9223372036854775707L) {
			playRecording(command);
			return;
		}

		Intent intent = new Intent(this, ChannelRecordingsActivity.class);
		// The recordings screen receives the channel's database URL and name under "channel_url"
		// and "channel_name".
		intent.putExtra("channel_url", options.getDbUrl());
		intent.putExtra("channel_name", options.getName());

		startActivity(intent);
	}
	protected abstract void playRecording(PlayCommand command);

	@Override
	protected void initChannels(final Bundle savedInstanceState) {
		super.initChannels(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle(Page.allChannels().getTitle(this));

		// The pager gets its adapter before setupWithViewPager binds the tabs, which read the page
		// count and titles from it.
		getViewPager().setAdapter(new RecordingsPagerAdapter(getSupportFragmentManager()));
		TabLayout tabLayout = getTabLayout();
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setupWithViewPager(getViewPager());
	}

	@Override
	protected void onViewModeChanged() {
		getViewPager().getAdapter().notifyDataSetChanged();
	}
}
