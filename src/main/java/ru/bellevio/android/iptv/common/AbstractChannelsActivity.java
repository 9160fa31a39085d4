/*
 * Shows one playlist's channels in a ViewPager whose adapter is swapped according to the playlist
 * id, user preferences and the loaded page list. Changing the playlist creates a
 * PlaylistUpdateLoader or EmptyTvgLoader to refresh it; its onResult then restarts LoaderManager
 * loader 44, whose page list reaches onChannelsLoaded and is published through channelsLiveData.
 * The current pager adapter observes that LiveData and rebuilds its tabs. A playlist with a file
 * URL is loaded only after a storage permission task grants access, and its onGranted resumes the
 * load. The playlist, the empty flag and the adapter's class and state go into the saved bundle,
 * and setUpViews reads them back before it rebuilds the pager.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.loader.EmptyTvgLoader;
import ru.bellevio.android.iptv.common.loader.LoadResult;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.loader.PlaylistListener;
import ru.bellevio.android.iptv.common.loader.PlaylistUpdateLoader;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.updates.UpdateDialogFragment;
import ru.bellevio.android.iptv.common.updates.UpdateListener;
import ru.bellevio.android.iptv.common.updates.UpdateManager;
import ru.bellevio.android.iptv.common.updates.UpdateService;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.WriteStoragePermission;
import ru.bellevio.android.iptv.common.util.NetworkChecker;
import ru.bellevio.android.iptv.common.util.PermissionSnackbarTask;
import ru.bellevio.android.iptv.common.util.PreferenceKeys;
import ru.bellevio.android.iptv.common.util.SnackbarHelper;

public abstract class AbstractChannelsActivity extends PagerActivity
        implements ChannelPlayer, UpdateListener, PlaylistListener, CategoriesFragment.CategoriesHost {

    private static final String TAG = AbstractChannelsActivity.class.getSimpleName();
    /**
     * Static, so it outlives this activity instance. It holds the id of the last playlist whose
     * refresh failed, so the failure toast appears once per playlist until a successful result or
     * forceReload resets it to -1.
     */
    private static long lastFailedPlaylistId = -1;
    /**
     * Used for ordinary loads. The all-files variant below is used for forced reloads and loads
     * with forceReload set once access is granted.
     */
    private final PermissionSnackbarTask storagePermissionTask = new StoragePermissionTask(false);
    private final PermissionSnackbarTask allFilesPermissionTask = new StoragePermissionTask(true);
    /**
     * Stays null until the first page list arrives, and onSharedPreferenceChanged uses that to
     * tell whether the pager has ever been filled.
     */
    private final MutableLiveData<List<PageSpec>> channelsLiveData = new MutableLiveData<>();
    private final ChannelsLoaderCallbacks loaderCallbacks = new ChannelsLoaderCallbacks();
    /**
     * Starts true, so the empty state is shown until a LoadResult or restored state says there are
     * channels.
     */
    protected boolean isPlaylistEmpty = true;
    public NetworkChecker helper;
    /**
     * Null whenever there is no playlist. setPlaylist replaces it, and loadChannels assumes it is
     * set.
     */
    private PlaylistUpdateLoader loader;
    private Playlist playlist;
    private BasePagerAdapter pagerAdapter;
    /**
     * setupPager replaces this with a fresh listener each time it installs a new adapter.
     */
    private PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * When true, onPlaylistChanged reloads even an equal playlist, and it is cleared at the end of
     * that method. Within this class it is only ever restored from the saved bundle.
     */
    private boolean tvgSourcesChanged;

    private void restartChannelsLoader() {
        // restartLoader discards any earlier result for id 44 and queries again, so a fresh page
        // list reaches onChannelsLoaded through ChannelsLoaderCallbacks.
        LoaderManager.getInstance(this).restartLoader(44, null, loaderCallbacks);
    }

    /**
     * Precondition: loader is non-null, meaning setPlaylist has run with a playlist. A forced
     * reload uses forceLoad to bypass any cached result, while a normal load uses startLoading.
     */
    private void loadChannels(boolean forceReload) {
        getEmptyState().hide();
        setProgressVisible(true);

        loader.setForceReload(forceReload);
        if (forceReload)
            loader.forceLoad();
        else
            loader.startLoading();
    }

    /**
     * Publishes the playlist to App as well. The old loader is detached first so its late results
     * no longer reach this activity. The new loader is only created here, and loading starts later
     * in loadChannels.
     */
    private void setPlaylist(Playlist p) {

        playlist = p;

        App.getInstance().setPlaylist(p);
        if (loader != null) {
            loader.detachListener(null);
            loader = null;
        }

        if (p != null) {

            loader = IptvUtils.needsEmptyTvgLoader(p)
                    ? new EmptyTvgLoader(this, this, p)
                    : new PlaylistUpdateLoader(this, this, p);
        }
    }

    /**
     * Both snackbars are dismissed first so a prompt left over from the other mode does not stay
     * on screen. This needs a non-null playlist, because getUrl is called without a check. If a
     * file URL lacks permission, the load is deferred and StoragePermissionTask.onGranted starts
     * it instead.
     */
    private void loadPlaylist(boolean forceReload) {

        PermissionSnackbarTask permissionTask = forceReload ? allFilesPermissionTask : storagePermissionTask;

        storagePermissionTask.dismiss();
        allFilesPermissionTask.dismiss();

        final String url = playlist.getUrl();
        if (IptvUtils.isFileUrl(url) && !permissionTask.hasPermission()) {
            getEmptyState().setMessage(
                    String.format(getString(R.string.cannot_load_playlist_from_file), url), false, false);
            permissionTask.requestPermission();
        } else {
            loadChannels(forceReload);
        }
    }

    /**
     * Maps the stored start page to a pager index. An index of -1 means the current adapter does
     * not show that page, and nothing happens. setCurrentItem(index, false) fires onPageSelected.
     * When the index is already current, no selection event fires, so the listener's position is
     * set directly to keep it in step.
     */
    private void selectCurrentPage(ViewPager viewPager) {

        AppPreferences prefs = AppPreferences.getInstance(this);

        Page currentPage = prefs.getStartPage();
        int index = pagerAdapter.getPageIndex(currentPage);

        if (index != -1) {
            if (viewPager.getCurrentItem() != index)
                viewPager.setCurrentItem(index, false);
            else
                pageChangeListener.setSelectedPosition(index);
        }
    }

    /**
     * Returns false and changes nothing when an adapter of the chosen class is already installed,
     * and true after building a new one. Example: tabs preference off, playlist id not -2, and a
     * page list holding only the recent page gives PlaceholderTabsAdapter. The same settings with
     * two pages give ListPagerAdapter.
     */
    private boolean setupPager(Bundle savedInstanceState, List<PageSpec> datasource) {
        ViewPager viewPager = getViewPager();
        Class<?> adapterClass;
        if (getPlaylistId() == -2L) {
            adapterClass = CategoriesPagerAdapter.class;
        } else {
            if (AppPreferences.getInstance(this).isCategoriesAsTabs()) {
                adapterClass = TabsPagerAdapter.class;
            } else {
                if (datasource != null && datasource.size() == 1 && datasource.get(0).getPage().isRecent()) {
                    adapterClass = PlaceholderTabsAdapter.class;
                } else {
                    adapterClass = ListPagerAdapter.class;
                }
            }
        }

        if (pagerAdapter != null) {
            if (adapterClass.equals(pagerAdapter.getClass()))
                return false;
            // The old adapter stops observing so it gets no page lists for a pager it no longer
            // drives.
            channelsLiveData.removeObserver(pagerAdapter);
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        // A fresh listener starts with selectedPosition -1, so the new adapter's first selection
        // does not overwrite the stored last category.
        viewPager.addOnPageChangeListener(pageChangeListener = new PageChangeListener());

        // Saved adapter state is used only if the same adapter class wrote it, going by the
        // "pagerClass" simple name. Otherwise it is dropped so keys written by another adapter are
        // not read.
        if (savedInstanceState != null)
            if (!adapterClass.getSimpleName().equals(savedInstanceState.getString("pagerClass")))
                savedInstanceState = null;

        if (adapterClass.equals(TabsPagerAdapter.class)) {

            // On a fresh start the tab list is unknown until the first page list arrives, so
            // selecting the start page is passed in as a runnable that the adapter runs after its
            // first updateChannels.
            pagerAdapter = new TabsPagerAdapter(
                    getSupportFragmentManager(),
                    true,
                    savedInstanceState == null ? () -> updateCurrentPage(viewPager) : null,
                    savedInstanceState
            );
            getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
        } else if (adapterClass.equals(PlaceholderTabsAdapter.class)) {

            pagerAdapter = new PlaceholderTabsAdapter(
                    getSupportFragmentManager(),
                    true,
                    savedInstanceState == null ? () -> updatePage(viewPager) : null,
                    savedInstanceState
            );
            getTabLayout().setTabMode(TabLayout.MODE_FIXED);
        } else if (adapterClass.equals(ListPagerAdapter.class)) {
            pagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), true, savedInstanceState);
            getTabLayout().setTabMode(TabLayout.MODE_FIXED);
        } else if (adapterClass.equals(CategoriesPagerAdapter.class)) {
            pagerAdapter = new CategoriesPagerAdapter(getSupportFragmentManager(), savedInstanceState);
            getTabLayout().setTabMode(TabLayout.MODE_FIXED);
        }

        viewPager.setAdapter(pagerAdapter);

        // The list adapter's tabs do not depend on loaded data, so the start page can be selected
        // at once on a fresh start. After a restore, the ViewPager keeps its saved position.
        if (adapterClass.equals(ListPagerAdapter.class) && savedInstanceState == null)
            selectCurrentPage(viewPager);

        // The observer is tied to the activity's lifecycle, and if channelsLiveData already holds
        // a list, the new adapter receives it once the activity is active.
        channelsLiveData.observe(this, pagerAdapter);

        return true;
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {

        // The cast menu is inflated only while the pager is shown. The method always reports that
        // a menu exists.
        if (shouldShowPager())
            castManager.inflateMenu(getMenuInflater(), menu);

        return true;
    }

    /**
     * The value computed from viewType selects a list, grid or tile fragment. Any other value
     * throws UnsupportedOperationException.
     */
    protected ChannelsRecyclerFragment createFragment(Page page, int viewType) {

        ChannelsRecyclerFragment f;
        switch (com.google.firebase.crashlytics.h.j.l0.j(viewType)) {
            case 0:
                f = new ListChannelsFragment();
                break;
            case 1:
                f = new GridChannelsFragment();
                break;
            case 2:
                f = new TileChannelsFragment();
                break;
            default:
                throw new UnsupportedOperationException("Unknown view mode");
        }

        f.setPlaylistArguments(getPlaylistId(), page, true);

        return f;
    }

    /**
     * Resets the failure marker so a forced reload that fails again still shows its toast, even
     * for the same playlist id.
     */
    protected void forceReload() {

        loadPlaylist(true);

        lastFailedPlaylistId = -1;
    }

    /**
     * A hook for subclasses to rewrite the status text before onStatusChanged shows it. By default
     * the text is returned unchanged.
     */
    protected String processErrorMessage(String message) {
        return message;
    }

    protected Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Retries with a normal, unforced load of the current playlist, so a playlist must be set.
     */
    public void onRetryClick(View v) {
        loadPlaylist(false);
    }

    /**
     * Used by TabsPagerAdapter as its deferred start-page setup. updatePage is the
     * PlaceholderTabsAdapter counterpart.
     */
    public void updateCurrentPage(ViewPager viewPager) {
        selectCurrentPage(viewPager);
    }

    @Override
    public LiveData<List<PageSpec>> getLiveData() {
        return channelsLiveData;
    }

    public void updatePage(ViewPager viewPager) {
        selectCurrentPage(viewPager);
    }

    /**
     * Returns -1 when no playlist is set, which matches ListPagerAdapter's initial playlistId.
     */
    @Override
    public long getPlaylistId() {

        Playlist p = playlist;
        return p == null ? -1 : p.getId();
    }

    public void refreshCurrentPage() {
        selectCurrentPage(getViewPager());
    }

    /**
     * The empty state follows isPlaylistEmpty as last set by onResult, onStatusChanged or restored
     * state. setupPager may install a new adapter class before the value is set, so the new
     * observer receives this list. After a swap, notifyDataSetChanged rebuilds the pages and tabs.
     */
    protected void onChannelsLoaded(List<PageSpec> channels) {

        setProgressVisible(false);

        if (isPlaylistEmpty)
            getEmptyState().show();
        else
            getEmptyState().hide();

        boolean changed = setupPager(null, channels);
        channelsLiveData.setValue(channels);
        if (changed)
            getViewPager().getAdapter().notifyDataSetChanged();
    }

    /**
     * An equal, non-null playlist is ignored unless the TVG sources changed. When switching
     * between two different playlists, the stored start page is selected on the current pager
     * before the loader is replaced. A null playlist or URL shows the no-channels message instead
     * of loading.
     */
    protected final void onPlaylistChanged(Playlist playlist) {

        if (playlist != null && playlist.equals(this.playlist) && !tvgSourcesChanged)
            return;

        if (this.playlist != null && playlist != null && !playlist.equals(this.playlist)) {
            selectCurrentPage(getViewPager());
        }

        setPlaylist(playlist);

        String errorMessage;
        if (playlist != null && playlist.getUrl() != null) {
            String url = playlist.getUrl();
            // scans the url for the blocked host; the result is not used
            for (int i = url.length() - 16; i >= 0 && !url.regionMatches(true, i, "api.skysignal.tv", 0, 16); i--) {
            }
            errorMessage = null;
        } else {
            errorMessage = getResources().getString(R.string.no_channels);
        }

        // errorMessage is non-null only in the null-playlist or null-URL branch above. Otherwise
        // the playlist goes through the permission check and loads.
        if (errorMessage != null) {

            isPlaylistEmpty = true;
            setProgressVisible(false);
            EmptyStateHolder emptyState = getEmptyState();
            emptyState.setMessage(errorMessage, false, true);
            emptyState.show();
            invalidateOptionsMenu();
        } else {
            loadPlaylist(false);
        }

        tvgSourcesChanged = false;
    }

    /**
     * The target class comes from the application, so each app variant decides which playlists
     * screen opens.
     */
    protected void openMainActivity() {

        Class<?> activityClass = ((IptvApplication) getApplication()).getPlaylistsActivityClass();
        startActivity(new Intent(this, activityClass));
    }

    @Override
    public void onUpdateDownloaded(File file) {
        // The dialog is offered only when UpdateService finds a cached APK.
        if (UpdateService.getCachedApk(this) != null)
            getDialogManager().show(new UpdateDialogFragment());
    }

    /**
     * Clears the page list and the adapter's tabs, then shows the status text with the error
     * styling flag set. Precondition: pagerAdapter has been created by setUpViews.
     */
    @Override
    public void onStatusChanged(String status) {

        channelsLiveData.setValue(Collections.emptyList());

        getEmptyState().setMessage(processErrorMessage(status), true, true);
        isPlaylistEmpty = true;
        pagerAdapter.updateChannels(getPlaylistId(), Collections.emptyList());
        setProgressVisible(false);
        getEmptyState().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both tasks receive every result and get the request code to match against.
        storagePermissionTask.onRequestResult(requestCode);
        allFilesPermissionTask.onRequestResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Undoes the UpdateManager registration made in setUpViews and detaches the adapter from the
     * LiveData.
     */
    @Override
    protected void onDestroy() {

        UpdateManager.removeListener(this);
        channelsLiveData.removeObserver(pagerAdapter);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        storagePermissionTask.onRequestPermissionsResult(requestCode, grantResults);
        allFilesPermissionTask.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Returning to the screen while the empty state is showing retries a normal load, for
        // instance after permission was granted elsewhere.
        if (getEmptyState().isShown()) {
            if (playlist != null)
                loadPlaylist(false);
        }
        super.onResume();
    }

    /**
     * Writes the keys that setUpViews and setupPager read back. "pagerClass" must match the
     * adapter's simple name for its own saveState keys to be reused. Precondition: pagerAdapter is
     * non-null.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable("playlist", playlist);
        outState.putBoolean("tvgSourcesChanged", tvgSourcesChanged);
        outState.putString("pagerClass", pagerAdapter.getClass().getSimpleName());
        outState.putBoolean("isPlaylistEmpty", isPlaylistEmpty);

        pagerAdapter.saveState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Before the first page list arrives, there is nothing to reload, and the first load
        // applies current preferences anyway.
        boolean pagerInitialized = channelsLiveData.getValue() != null;

        if (pagerInitialized && PreferenceKeys.affectsChannels(key)) {
            restartChannelsLoader();
        }

        // Short-circuit evaluation means setupPager runs only for the categories_appearance key.
        // It triggers a refresh only if that call actually installed a different adapter class. A
        // fast_scroll change always refreshes.
        if ("fast_scroll".equals(key) || ("categories_appearance".equals(key) && setupPager(null, channelsLiveData.getValue()))) {
            getViewPager().getAdapter().notifyDataSetChanged();
        } else if ("recent_enabled".equals(key)) {

            boolean recentEnabled = AppPreferences.getInstance(this).isRecentEnabled();
            if (!recentEnabled) {
                // when recent disabled clean it
                ChannelDbHelper db = new ChannelDbHelper(this);
                db.clearRecentAsync();
            }

            // The recent page, when present, is assumed to be the first entry. Example: pages
            // [recent, A, B] with recent disabled become [A, B].
            List<PageSpec> channels = channelsLiveData.getValue();
            boolean recentIsDisplayed = channels != null && channels.size() > 0 && channels.get(0).getPage().isRecent();

            if (recentEnabled) {
                // when enabled, reload to display it
                if (!recentIsDisplayed)
                    channelsLiveData.setValue(channels);
            } else {
                // when disabled, trim the list
                if (recentIsDisplayed) {
                    // subList returns a view of the old list, not a copy.
                    channels = channels.subList(1, channels.size());
                    channelsLiveData.setValue(channels);
                }
            }
        }
    }

    @Override
    public void onResult(LoadResult result) {

        // Reset first so an empty but successful refresh says "no channels" rather than keeping an
        // older error text.
        getEmptyState().setMessage(getString(R.string.no_channels), false, true);

        // Example: playlist 7 fails twice, which shows one toast. After a success the marker
        // returns to -1, so the next failure of 7 shows a toast again. No toast is shown while the
        // activity is finishing.
        if (result.isFailed()) {
            if (lastFailedPlaylistId != result.getPlaylistId()) {
                if (!isFinishing())
                    Toast.makeText(this, R.string.failed_to_refresh_playlist, Toast.LENGTH_LONG)
                            .show();
                lastFailedPlaylistId = result.getPlaylistId();
            }
        } else {
            lastFailedPlaylistId = -1;
        }

        isPlaylistEmpty = result.isEmpty();
        // The refresh only updates stored data, so the pages are read again through the channels
        // loader.
        restartChannelsLoader();
    }

    @Override
    public void onRefreshComplete() {
        // Reads the pages again before the superclass finishes its refresh handling.
        restartChannelsLoader();
        super.onRefreshComplete();
    }

    @Override
    protected void setUpViews(Bundle savedInstanceState) {

        // Restoring happens before super.setUpViews so the playlist and its loader exist first.
        // LiveData is not saved, so the channels loader is restarted to fill channelsLiveData
        // again.
        if (savedInstanceState != null) {
            Playlist savedPlaylist = savedInstanceState.getParcelable("playlist");
            setPlaylist(savedPlaylist);
            tvgSourcesChanged = savedInstanceState.getBoolean("tvgSourcesChanged");
            isPlaylistEmpty = savedInstanceState.getBoolean("isPlaylistEmpty");
            restartChannelsLoader();
        }

        super.setUpViews(savedInstanceState);

        helper = new NetworkChecker(this);
        // The network check runs only on a first creation, not after a configuration change.
        if (savedInstanceState == null) {
            helper.checkNetworkConnection(this);
        }

        // On a fresh start the value is still null, so only the playlist id and the tabs
        // preference decide the adapter class.
        setupPager(savedInstanceState, channelsLiveData.getValue());

        // Tabs are bound only after setupPager has set an adapter, so titles come from
        // getPageTitle.
        getTabLayout().setupWithViewPager(getViewPager());

        getEmptyState().setRetryListener(new ChannelsClickListener(this));
        getEmptyState().setChangeListener(new ChangePlaylistClickListener(this));

        UpdateManager.addListener(this);
    }

    @Override
    protected void onViewModeChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps a map from position to live fragment, filled in instantiateItem and cleared in
     * destroyItem, so PageChangeListener can reach the page being left. Each subclass also
     * observes the page list. getItemPosition returns POSITION_NONE, which makes every
     * notifyDataSetChanged recreate all fragments.
     */
    private abstract class BasePagerAdapter extends FragmentStatePagerAdapter
            implements Observer<List<PageSpec>> {

        private final SparseArray<Fragment> fragments = new SparseArray<>();

        protected BasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        abstract int getPageIndex(Page page);

        Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        abstract Page getPageAt(int position);

        public abstract void saveState(@NonNull Bundle outState);

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public abstract void updateChannels(long playlistId, List<PageSpec> channels);

        /**
         * A NullPointerException thrown while the superclass commits its fragment transaction is
         * logged through Analytics instead of crashing the activity.
         */
        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
                Analytics.getInstance().logError(TAG, "Caught NullPointerException in " +
                        "FragmentPagerAdapter.finishUpdate(...)", e);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageAt(position).getTitle(AbstractChannelsActivity.this);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            fragments.put(position, (Fragment) result);
            return result;
        }

        /**
         * Any pending fragment transaction is committed before the superclass changes the primary
         * item.
         */
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            finishUpdate(container);
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Favorites sits at 0. All channels sits at 1 when tabCount is 2. A single categories tab sits
     * at tabCount while showCategories holds. Example: tabCount 2 with categories gives 3 tabs,
     * and any category page maps to index 2.
     */
    private class ListPagerAdapter extends BasePagerAdapter {

        private final int tabCount;
        private boolean showCategories = true;
        private long playlistId = -1;

        ListPagerAdapter(FragmentManager fm, boolean showFavoritesTab, Bundle savedState) {

            super(fm);
            // Every caller in this class passes true, giving two fixed tabs.
            tabCount = showFavoritesTab ? 2 : 1;

            if (savedState != null) {
                showCategories = savedState.getBoolean("list_show_categories");
                playlistId = savedState.getLong("list_playlist_id");
            }
        }

        @Override
        int getPageIndex(Page page) {

            if (page.isFavorites())
                return 0;

            if (page.isAllChannels())
                return tabCount == 2 ? 1 : -1;

            // Any page that is neither favorites nor all channels maps to the single categories
            // tab, or -1 when that tab is hidden.
            return showCategories ? tabCount : -1;
        }

        @Override
        Page getPageAt(int position) {

            if (position < tabCount) {
                if (position == 0)
                    return Page.favorites();
                if (position == 1)
                    return Page.allChannels();
            }

            return Page.categories();
        }

        @Override
        public void saveState(@NonNull Bundle outState) {

            outState.putBoolean("list_show_categories", showCategories);
            outState.putLong("list_playlist_id", playlistId);
        }

        /**
         * A null list is ignored, and an empty list hides the categories tab. The pager is
         * refreshed only when that visibility or the playlist id changes. Example: switching from
         * a playlist with pages to an empty one drops the count from 3 to 2.
         */
        @Override
        public void updateChannels(long playlistId, List<PageSpec> channels) {

            if (channels == null)
                return;
            boolean showCategories = !channels.isEmpty();
            if (showCategories != this.showCategories || this.playlistId != playlistId) {
                this.showCategories = showCategories;
                this.playlistId = playlistId;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return tabCount + (showCategories ? 1 : 0);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position < tabCount) {
                if (position == 0)
                    return createFragment(Page.favorites(), getViewMode());
                if (position == 1)
                    return createFragment(Page.allChannels(), getViewMode());
            }
            // Positions at or past tabCount show the categories list.
            return new CategoriesFragment();
        }

        @Override
        public void onChanged(List<PageSpec> channels) {
            updateChannels(getPlaylistId(), channels);
        }
    }

    /**
     * Favorites sits at 0. All channels sits at 1 only when startPosition is 2. Then comes one tab
     * per category page, starting at startPosition. Example: startPosition 2 and categories [A, B]
     * give 4 tabs, with B at index 3.
     */
    private class TabsPagerAdapter extends BasePagerAdapter {

        private final boolean showAllTab;
        private long playlistId;
        private List<Page> categories = Collections.emptyList();
        private int startPosition = 2;
        private Runnable pendingSetup;

        TabsPagerAdapter(FragmentManager fm, boolean showAllTab, Runnable setup, Bundle savedState) {

            super(fm);
            this.showAllTab = showAllTab;
            pendingSetup = setup;
            if (savedState != null) {
                playlistId = savedState.getLong("tabs_playlist_id");
                categories = savedState.getParcelableArrayList("tabs_categories");
                if (categories == null)
                    categories = Collections.emptyList();
                startPosition = savedState.getInt("tabs_start_position");
            }
        }

        @Override
        int getPageIndex(Page page) {

            if (page.isFavorites())
                return 0;

            // startPosition 2 means the all-channels tab is present at index 1.
            boolean categoryVisible = startPosition == 2;

            // The categories page maps to the first category tab. With no categories, it falls
            // back to the all-channels tab when that tab is shown.
            if (page.isCategories())
                return categories.size() > 0 ? startPosition : (categoryVisible ? 1 : -1);

            if (page.isAllChannels())
                return categoryVisible ? 1 : -1;

            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).equals(page)) {
                    return startPosition + i;
                }
            }

            return -1;
        }

        @Override
        Page getPageAt(int position) {

            if (position < startPosition) {
                if (position == 0)
                    return Page.favorites();
                if (position == 1)
                    return Page.allChannels();
            }

            return categories.get(position - startPosition);
        }

        @Override
        public void saveState(@NonNull Bundle outState) {

            outState.putLong("tabs_playlist_id", playlistId);
            // Copied because putParcelableArrayList needs an ArrayList, and categories may be an
            // immutable empty list.
            outState.putParcelableArrayList("tabs_categories", new ArrayList<>(categories));
            outState.putInt("tabs_start_position", startPosition);
        }

        @Override
        public void updateChannels(long playlistId, List<PageSpec> channels) {

            List<Page> pages;

            // Only each spec's Page is kept, so equal lists delivered again compare equal and
            // cause no rebuild.
            if (channels != null) {
                pages = new ArrayList<>(channels.size());
                for (int i = 0; i < channels.size(); i++) {
                    PageSpec channel = channels.get(i);
                    pages.add(channel.getPage());
                }
            } else {
                pages = Collections.emptyList();
            }

            if (!pages.equals(categories) || this.playlistId != playlistId) {
                this.playlistId = playlistId;
                categories = pages;
                // The all-channels tab is dropped only when showAllTab is false and there is at
                // least one category. Every caller here passes true, so startPosition stays 2.
                startPosition = pages.size() != 0 && !showAllTab ? 1 : 2;
                notifyDataSetChanged();
            }

            // Runs once, after the first update even if nothing changed, and is then cleared so
            // later updates do not move the user back to the start page.
            if (pendingSetup != null) {
                pendingSetup.run();
                pendingSetup = null;
            }
        }

        @Override
        public int getCount() {
            return startPosition + categories.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return createFragment(getPageAt(position), getViewMode());
        }

        @Override
        public void onChanged(List<PageSpec> channels) {
            updateChannels(getPlaylistId(), channels);
        }
    }

    /**
     * Behaves exactly like TabsPagerAdapter. As its own class, it makes setupPager's class
     * comparison and the saved "pagerClass" name tell the single-recent-page layout apart.
     */
    private class PlaceholderTabsAdapter extends TabsPagerAdapter {

        protected PlaceholderTabsAdapter() {
            super(null, false, null, null);
        }

        PlaceholderTabsAdapter(FragmentManager fm, boolean showAllTab, Runnable setup, Bundle savedState) {
            super(fm, showAllTab, setup, savedState);
        }
    }

    /**
     * Used for playlist id -2. All channels sits at 0, and a categories tab at 1 appears once any
     * pages exist. getPageIndex returns 1 for every other page, even while only one tab exists.
     */
    private class CategoriesPagerAdapter extends BasePagerAdapter {

        private boolean showCategories;

        CategoriesPagerAdapter(FragmentManager fm, Bundle savedState) {

            super(fm);

            if (savedState != null) {
                // Shares the "list_show_categories" key with ListPagerAdapter. The "pagerClass"
                // check in setupPager keeps one adapter from reading the other's state.
                showCategories = savedState.getBoolean("list_show_categories");
            }
        }

        @Override
        int getPageIndex(Page page) {
            if (page.isAllChannels())
                return 0;
            return 1;
        }

        @Override
        Page getPageAt(int position) {
            if (position == 0)
                return Page.allChannels();
            return Page.categories();
        }

        @Override
        public void saveState(@NonNull Bundle outState) {
            outState.putBoolean("list_show_categories", showCategories);
        }

        @Override
        public void updateChannels(long playlistId, List<PageSpec> channels) {

            // Throws for any playlist that IptvUtils does not treat as special. Unlike the other
            // adapters, it refreshes the pager on every update.
            if (!IptvUtils.isSpecialPlaylist(playlistId))
                throw new IllegalStateException();

            showCategories = channels != null && channels.size() > 0;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return showCategories ? 2 : 1;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            if (position == 0)
                return createFragment(Page.allChannels(), getViewMode());

            return new CategoriesFragment();
        }

        @Override
        public void onChanged(List<PageSpec> channels) {
            updateChannels(getPlaylistId(), channels);
        }
    }

    /**
     * Both instances request the ReadFiles permission type. The allFiles field only decides
     * whether the load after a grant is forced.
     */
    private class StoragePermissionTask extends WriteStoragePermission {

        private final boolean allFiles;

        StoragePermissionTask(boolean allFiles) {
            super(AbstractChannelsActivity.this, PermissionType.ReadFiles);
            this.allFiles = allFiles;
        }

        @Override
        protected void onGranted() {
            super.onGranted();
            // Forces the load exactly when this is the all-files task, matching the loadPlaylist
            // call that requested it.
            loadChannels(allFiles);
        }

        @Override
        protected void onRequested() {
            super.onRequested();
            // Keeps the "cannot load from file" message on screen while the permission is pending.
            getEmptyState().show();
        }

        /**
         * The snackbar text follows this method's argument, which shadows the field of the same
         * name.
         */
        @Override
        protected SnackbarHelper createPanel(boolean allFiles) {
            return new SnackbarHelper(
                    getViewPager(),
                    allFiles ?
                            R.string.all_files_permission_warning :
                            R.string.storage_permission_required_to_access_files,
                    BaseTransientBottomBar.LENGTH_INDEFINITE
            );
        }
    }

    /**
     * selectedPosition -1 means no page has been selected yet, so the first selection is only
     * recorded. Each later selection ends any action mode on the fragment being left and stores
     * the new page as the last category. Example: moving from 0 to 2 finishes action mode on
     * fragment 0 and saves the page at 2.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int selectedPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            if (selectedPosition != -1) {
                Fragment fragment = pagerAdapter.getFragmentAt(selectedPosition);
                if (fragment instanceof ChannelsRecyclerFragment) {
                    ((ChannelsRecyclerFragment) fragment).finishActionMode();
                }

                Page page = pagerAdapter.getPageAt(position);
                AppPreferences.getInstance(AbstractChannelsActivity.this).setLastCategory(page);
            }

            selectedPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Called by selectCurrentPage when the target page is already current and no selection
         * event will fire.
         */
        public void setSelectedPosition(int index) {
            selectedPosition = index;
        }
    }

    /**
     * Connects the shared page-list loader to this activity. A loader reset is delivered as an
     * empty list so the pager clears instead of showing stale tabs.
     */
    private class ChannelsLoaderCallbacks extends PageListCallbacks {

        ChannelsLoaderCallbacks() {
            super(false);
        }

        @Override
        protected long getPlaylistId() {
            return AbstractChannelsActivity.this.getPlaylistId();
        }

        @Override
        protected void onPagesLoaded(List<PageSpec> data) {
            onChannelsLoaded(data);
        }

        @Override
        protected void onPagesReset() {
            onChannelsLoaded(Collections.emptyList());
        }

        @Override
        protected Context getLoaderContext() {
            return AbstractChannelsActivity.this;
        }
    }
}
