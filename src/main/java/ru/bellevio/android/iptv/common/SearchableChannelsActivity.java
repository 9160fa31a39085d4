/*
 * Adds a collapsible search action to the channel screens that swaps in a filtered channel list.
 * Expanding the item shows the fragment container and adds a ListChannelsFragment for the current
 * playlist and page. Typed text goes to that fragment's filter. Collapsing clears the text, hides
 * the container and removes the fragment. The filter text is saved with instance state;
 * initChannels keeps a re-created search fragment only when that text was saved, and
 * onCreateOptionsMenu then re-expands the item with it.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import ru.bellevio.android.iptv.common.data.Page;

public abstract class SearchableChannelsActivity extends BaseChannelsActivity {

    /**
     * The fragment_container view; GONE means search is closed.
     */
    private View searchContainer;
    /**
     * Set while the search list is shown; null otherwise.
     */
    private ChannelsRecyclerFragment searchFragment;
    private final MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            View customView = MenuItemCompat.getActionView(item);
            if (customView instanceof SearchView) {
                SearchView searchView = (SearchView) customView;
                if (!TextUtils.isEmpty(searchView.getQuery())) {
                    // Setting an empty query with submit resets the list filter through
                    // onQueryTextChange before the fragment is removed.
                    searchView.setQuery(null, true);
                }
            }
            hideSearch();
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            showSearch(SearchableChannelsActivity.this);
            return true;
        }
    };

    protected abstract void showPagerIfVisible();

    protected abstract void showPagerContent();

    /**
     * Does nothing unless the container exists and is GONE, so repeated expands do not add a
     * second fragment. showPagerContent runs before the container becomes visible.
     */
    static void showSearch(final SearchableChannelsActivity activity) {
        if (activity.searchContainer != null
                && activity.searchContainer.getVisibility() == View.GONE) {
            activity.showPagerContent();
            activity.searchContainer.setVisibility(View.VISIBLE);

            if (activity.searchFragment == null) {
                final ChannelsRecyclerFragment searchFragment = new ListChannelsFragment();
                searchFragment.setPlaylistArguments(activity.getPlaylistId(), activity.getPage(), false);
                activity.searchFragment = searchFragment;

                activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, activity.searchFragment).commit();
            }
        }
    }

    /**
     * Reverses showSearch only while the container is VISIBLE. commitAllowingStateLoss lets the
     * removal happen even after state has been saved.
     */
    private void hideSearch() {
        if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            showPagerIfVisible();
            getSupportFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
            searchFragment = null;
        }
    }

    /**
     * Defaults to the category list; subclasses may override it.
     */
    protected Page getPage() {
        return Page.categories();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {

        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.search_channels_hint));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Returning false in both callbacks leaves the SearchView's default handling in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchFragment != null) {
                    searchFragment.setFilter(newText);
                }

                return false;
            }
        });

        MenuItem searchMenuItem = menu.add(R.string.menu_search).setIcon(R.drawable.abc_ic_search_api_material);
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, expandListener);
        MenuItemCompat.setShowAsAction(searchMenuItem,
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // A search fragment restored by initChannels means search was open. The item is expanded
        // and its text put back, and the normal menu is not inflated.
        if (searchFragment != null) {
            String searchText = searchFragment.getFilterText();
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(searchText, false);

            return super.onCreateOptionsMenu(menu);
        } else {
            // Both calls must return true for the menu to show, and inflateMenu runs first.
            return inflateMenu(menu) && super.onCreateOptionsMenu(menu);
        }
    }

    protected boolean inflateMenu(final Menu menu) {
        return populateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Dropped so that later show and hide calls find no container and do nothing.
        searchContainer = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu selection closes the search first.
        hideSearch();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (searchFragment != null) {
            // Saved only while searching. initChannels uses the presence of this key to decide
            // whether to keep a re-created fragment.
            outState.putString("search_text", searchFragment.getFilterText());
        }
    }

    @Override
    protected void initChannels(Bundle savedInstanceState) {
        super.initChannels(savedInstanceState);

        searchContainer = findViewById(R.id.fragment_container);
        // The fragment manager may have re-created a search fragment in the container.
        searchFragment = (ChannelsRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (searchFragment != null) {
            if (savedInstanceState != null && savedInstanceState.containsKey("search_text")) {
                String searchText = savedInstanceState.getString("search_text");
                searchFragment.setFilter(searchText);
            } else {
                // Without saved text, a re-created fragment is removed and search stays closed.
                getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
                searchFragment = null;
            }
        }
    }
}
