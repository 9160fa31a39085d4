/*
 * Shows the channels of one page, taken from the launching intent, in a single fragment container
 * that the subclass names. initChannels makes the layout's toolbar the action bar with an up
 * button, titles the screen from the "page" extra and places a channels fragment. Every later
 * view-mode change replaces that fragment with a fresh one of the matching type. The pager hooks
 * hide or show whatever fragment occupies the container.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.bellevio.android.iptv.common.data.Page;

/**
 * Base activity for channels which are in parameter extras.
 */
public abstract class BaseCategoryActivity extends SearchableChannelsActivity {

	private Toolbar toolbar;

	@Override
	protected void initChannels(Bundle savedInstanceState) {
		super.initChannels(savedInstanceState);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The launching intent must carry a "page" extra; without it page is null and getTitle
		// throws.
		Page page = getIntent().getParcelableExtra("page");
		setTitle(page.getTitle(this));

		addChannelsFragment();
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public long getPlaylistId() {
		// Returns -1 when the intent has no "playlist_id" extra.
		return getIntent().getLongExtra("playlist_id", -1);
	}

	protected abstract int getContainerId();

	@Override
	protected void onViewModeChanged() {
		addChannelsFragment();
	}

	private void addChannelsFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        int container = getContainerId();

        ChannelsRecyclerFragment fragment;

        // The result of this call on the cached view mode picks the fragment type: 0 list, 1 grid,
        // 2 tile; any other value throws.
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

        fragment.setPlaylistArguments(getPlaylistId(), getIntent().getParcelableExtra("page"), true);
        // replace drops the fragment of the previous mode, and commitAllowingStateLoss lets the
        // swap go through instead of throwing when the activity state has already been saved.
        transaction.replace(container, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void showPagerContent() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().hide(fragment).commit();
	}

	@Override
	protected void showPagerIfVisible() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}
}
