/*
 * Runs a channels screen with a navigation drawer whose header and menu show the most recently
 * used playlists. A CursorLoader reads playlists newest-access first, and PlaylistCursorAdapter
 * wraps the cursor, skipping one row with id -2 and capping the count at five. updateHeaderAndMenu
 * puts the first playlist in the header, rebuilds the rest as menu items and adds a "more" item
 * after them. NavigationItemListener maps menu ids back to adapter positions or fixed actions.
 * ParentalToggle binds the drawer switch to parental-control state, and back presses close the
 * drawer first and can require a second press.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.navigation.NavigationView;

import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.dialog.AboutDialog;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.parent.ParentalControlGlobalToggleManager;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.parent.ToggleManagerProvider;
import ru.bellevio.android.iptv.common.preference.ParentalPinDialog;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileUtils;

public abstract class NavigationChannelsActivity extends AbstractChannelsActivity implements ToggleManagerProvider {

  /**
   * The loader fetches one row more than this, so that skipping the hidden row still leaves up to
   * five playlists.
   */
  private static final int MAX_RECENT_PLAYLISTS = 5;

  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private View spinnerContainer;
  private View spinner;
  private TextView nameView;
  private TextView descriptionView;
  private PlaylistCursorAdapter playlistAdapter;
  private ParentalToggle parentalToggle;

  /**
   * Visibility of group_playlists; it is reapplied after every menu rebuild, because newly added
   * items start visible.
   */
  private boolean playlistsExpanded = false;

  /**
   * Wall-clock millis of the last "first" back press; it starts at 0, so the first press always
   * shows the toast.
   */
  private long lastBackPressTime;
  private Toast exitToast;

  private final PlaylistLoaderCallbacks playlistLoaderCallbacks = new PlaylistLoaderCallbacks();
  private final Handler handler = new Handler();
  private final NavigationItemListener navigationListener = new NavigationItemListener();

  /**
   * setUpViews wires the drawer toggle to the toolbar and the header spinner. It starts the
   * playlist loader and binds the parental switch found in the action view of menu_parent_control.
   */
  @Override
  protected void setUpViews(Bundle savedInstanceState) {
    super.setUpViews(savedInstanceState);

    drawerLayout = findViewById(R.id.drawer);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
        drawerLayout, getToolbar(), R.string.drawer_action_open,
        R.string.drawer_action_close);

    drawerLayout.addDrawerListener(toggle);
    toggle.syncState();

    navigationView = (NavigationView) findViewById(R.id.navigation);
    navigationView.setNavigationItemSelectedListener(navigationListener);

    View headerView = navigationView.getHeaderView(0);

    spinnerContainer = headerView.findViewById(R.id.spinner_container);
    spinnerContainer.setOnClickListener(new SpinnerClickListener(this));

    spinner = spinnerContainer.findViewById(R.id.spinner);
    nameView = (TextView) headerView.findViewById(R.id.name);
    descriptionView = (TextView) headerView.findViewById(R.id.description);

    // getSupportActionBar is dereferenced here, so an action bar must already be set by the
    // superclass setup.
    playlistAdapter = new PlaylistCursorAdapter(getSupportActionBar().getThemedContext());
    // The adapter is created first because PlaylistLoaderCallbacks writes into it as soon as data
    // arrives.
    getSupportLoaderManager().initLoader(0, null, playlistLoaderCallbacks);

    Menu menu = navigationView.getMenu();
    View switchView = menu.findItem(R.id.menu_parent_control).getActionView()
        .findViewById(R.id.switchForActionBar);
    parentalToggle = new ParentalToggle((SwitchCompat) switchView);
  }

  @Override
  public ParentalControlGlobalToggleManager getToggleManager() {
    return parentalToggle;
  }

  /**
   * A PIN-dialog callback that carries no state, so writeToParcel writes nothing and CREATOR just
   * builds a new instance. onSuccess expects the data argument to be this activity and opens the
   * main activity; failure is ignored.
   */
  private static class PlaylistSettingsPinCodeListener implements PinCodeHelper.PinCodeDialogListener {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      @Override
      public Object createFromParcel(Parcel source) {
        return new PlaylistSettingsPinCodeListener();
      }

      @Override
      public Object[] newArray(int size) {
        return new PlaylistSettingsPinCodeListener[size];
      }
    };

    private PlaylistSettingsPinCodeListener() {}

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void onSuccess(Object data, Context context) {
      ((NavigationChannelsActivity)data).openMainActivity();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    @Override
    public void onFailed(Object data) {
    }
  }

  /**
   * The adapter never inflates views, since bindView and newView throw. It only gives
   * position-based access to cursor rows, with one row skipped and the count capped.
   */
  private static class PlaylistCursorAdapter extends CursorAdapter {
    private int urlColumn = -1;
    private int nameColumn = -1;

    /**
     * Cursor position of the skipped row, or MAX_VALUE when there is none. Positions at or past it
     * read one row further: with hiddenPosition 2, position 2 reads cursor row 3, while positions
     * 0 and 1 are unchanged.
     */
    private int hiddenPosition = Integer.MAX_VALUE;

    public PlaylistCursorAdapter(Context context) {
      super(context, null, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      throw new UnsupportedOperationException();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      throw new UnsupportedOperationException();
    }

    String getPlaylistTitle(int position) {
      Cursor cursor = (Cursor) super.getItem(position < hiddenPosition ? position : position + 1);
      return PlaylistRepository.getDisplayName(cursor.getString(urlColumn), cursor.getString(nameColumn));
    }

    public Playlist buildPlaylist(int position, Playlist.Builder builder) {
      Cursor cursor = (Cursor) super.getItem(position < hiddenPosition ? position : position + 1);
      return builder.setId(super.getItemId(position < hiddenPosition ? position : position + 1))
             .setUrl(cursor.getString(urlColumn)).setName(cursor.getString(nameColumn))
             .setCatchupSettings(CatchupUtils.fromDatabase(cursor)).build();
    }

    public String getPlaylistUrl(int position) {
      return ((Cursor) super.getItem(position < hiddenPosition ? position : position + 1)).
          getString(urlColumn);
    }

    @Override
    public int getCount() {
      int count = super.getCount();
      // Example: six rows with a hidden row gives min(5, 5) = 5. Six rows without one gives min(6,
      // 5) = 5. Three rows without one gives 3.
      return Math.min(hiddenPosition != Integer.MAX_VALUE ? count - 1 : count, MAX_RECENT_PLAYLISTS);
    }

    @Override
    public Object getItem(int position) {
      return super.getItem(position < hiddenPosition ? position : position + 1);
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position < hiddenPosition ? position : position + 1);
    }

    /**
     * Each swap resets the hidden row, caches column indexes and scans for the first row with _id
     * -2. The scan starts at the second row, so row 0 is never hidden. On an empty cursor the
     * first moveToNext fails and nothing is hidden.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
      Cursor oldCursor = super.swapCursor(newCursor);
      hiddenPosition = Integer.MAX_VALUE;

      if (newCursor != null) {
        urlColumn = newCursor.getColumnIndexOrThrow("playlist_url");
        nameColumn = newCursor.getColumnIndexOrThrow("name");
        newCursor.moveToFirst();
        do {
          if (!newCursor.moveToNext())
            break;

          // the row with id -2 after the first one is skipped by the adapter
          if (newCursor.getLong(newCursor.getColumnIndexOrThrow("_id")) == -2L) {
            hiddenPosition = newCursor.getPosition();
            break;
          }
        } while (true);
      } else {
        // With no cursor, the column indexes go back to -1 along with hiddenPosition.
        urlColumn = -1;
        nameColumn = -1;
      }

      return oldCursor;
    }
  }

  /**
   * Shows or hides the recent-playlist items and flips the spinner arrow to match.
   */
  private void setPlaylistsExpanded(boolean expanded) {
    navigationView.getMenu().setGroupVisible(R.id.group_playlists, expanded);

    spinner.setBackgroundResource(expanded ? R.drawable.spinner_open : R.drawable.spinner_close);

    playlistsExpanded = expanded;
  }

  public void requestSpinnerFocus() {
    spinnerContainer.requestFocus();
  }

  /**
   * Outside touch mode, such as with a D-pad, refocusing is posted to the handler so it runs after
   * this click has been handled.
   */
  public void onSpinnerClick(View view) {
    setPlaylistsExpanded(!playlistsExpanded);
    if (!spinnerContainer.isInTouchMode()) {
      handler.post(new FocusSpinnerTask(this));
    }
  }

  /**
   * Trace with the preference on: a first press at 10000 ms, with last at 0, passes 0+2000 <
   * 10000, so it records 10000, shows the toast and returns. A press at 11500 fails 12000 < 11500,
   * so the toast is cancelled and the activity exits. A press at 12500 counts as a new first
   * press.
   */
  @Override
  @SuppressLint("ShowToast")
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
        if (AppPreferences.getInstance(this).isPressBackTwiceToExit()) {
            if (exitToast == null) {
                exitToast = Toast.makeText(this, R.string.press_back_twice_to_exit_message, Toast.LENGTH_SHORT);
            }

            long now = System.currentTimeMillis();
            if (lastBackPressTime + 2000 < now) {
                lastBackPressTime = now;
                exitToast.show();
                return;
            } else {
                exitToast.cancel();
            }
        }
      super.onBackPressed();
    }
  }

  /**
   * The toggle is released and the cursor detached before the superclass tears down.
   */
  @Override
  protected void onDestroy() {
    parentalToggle.release();
    playlistAdapter.swapCursor(null);
    super.onDestroy();
  }

  /**
   * Uses the playlist's display name as the action-bar title. It falls back to the activity title
   * when there is no playlist or the name is empty.
   */
  static void setPlaylistTitle(NavigationChannelsActivity activity, Playlist playlist) {

    String title = null;
    CharSequence name = null;
    if (playlist != null) {
      title = PlaylistRepository.getDisplayName(playlist.getUrl(), playlist.getName());
      name = title;
    }
    activity.getSupportActionBar().setTitle(app.util.StringUtils.isEmpty(title) ? activity.getTitle() : name);
  }

  private class PlaylistLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    @NonNull
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
      // The LIMIT is appended to the sort-order string, so rows come newest-access first and at
      // most MAX_RECENT_PLAYLISTS + 1 of them.
      return new CursorLoader(NavigationChannelsActivity.this,
          ProviderContract.getUris().playlistsUri(), null, null, null,
          "playlist_access_time DESC LIMIT " + (MAX_RECENT_PLAYLISTS + 1));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object newData) {
      Cursor newCursor = (Cursor) newData;
      playlistAdapter.swapCursor(newCursor);
      updateHeaderAndMenu(NavigationChannelsActivity.this, playlistAdapter);

      // Position 0 is the most recently accessed playlist and is treated as the current one. With
      // no rows, listeners are told there is no playlist.
      if (playlistAdapter.getCount() > 0) {
        Playlist playlist = playlistAdapter.buildPlaylist(0, Playlist.builder());

        onPlaylistChanged(playlist);
        setPlaylistTitle(NavigationChannelsActivity.this, playlist);
      } else {
        onPlaylistChanged(null);
        setPlaylistTitle(NavigationChannelsActivity.this, null);
      }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
      playlistAdapter.swapCursor(null);
    }
  }

  /**
   * Records the playlist in the recent list; menu selections pass -1 as the scroll position.
   */
  protected void selectPlaylist(Playlist playlist, int scrollPosition) {
    PlaylistRepository.getInstance(this).addRecentPlaylist(playlist, scrollPosition);
  }

  static void closeDrawer(NavigationChannelsActivity activity) {
    activity.drawerLayout.closeDrawer(GravityCompat.START);
  }

  /**
   * Menu ids below the adapter count are recent-playlist positions assigned in
   * updateHeaderAndMenu, and the id equal to the count is the "more" item. Every branch closes the
   * drawer except the parental toggle.
   */
  private class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
      int i = menuItem.getItemId();
      if (i < playlistAdapter.getCount()) {
        Playlist playlist = playlistAdapter.buildPlaylist(i, Playlist.builder());
        selectPlaylist(playlist, -1);
        onPlaylistChanged(playlist);

      } else  if (i == R.id.menu_favorites) {
        new ChannelDbHelper(NavigationChannelsActivity.this).loadPlaylists(new FavoritesCallback(NavigationChannelsActivity.this));

      } else if (i == playlistAdapter.getCount()) {
        AbstractChannelsActivity context = NavigationChannelsActivity.this;
        if (AppPreferences.getInstance(context).isAccessControlLockPlaylistSettings()) {
          // When playlist settings are locked, the main activity opens only after
          // PlaylistSettingsPinCodeListener.onSuccess.
          ParentalPinDialog.show(new PlaylistSettingsPinCodeListener(),
              context, false).showPinDialog();
        } else {
          context.openMainActivity();
        }

      } else if (i == R.id.menu_settings) {
        Activity activity = NavigationChannelsActivity.this;
        Intent intent = new Intent(activity, SettingsActivity.class);
        // The current intent's extras are copied into the settings intent.
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);

      } else if (i == R.id.menu_parent_control) {
        // This returns before closeDrawer, so the drawer stays open while the switch changes.
        parentalToggle.toggle();
        return true;

      } else if (i == R.id.menu_recordings) {
        Activity activity = NavigationChannelsActivity.this;
        Class recordingsActivityClass = ((IptvApplication) activity.getApplication()).getRecordingsActivityClass();
        activity.startActivity(new Intent(activity, recordingsActivityClass));

      } else if (i == R.id.menu_about) {
        IptvUtils.showDialog(getSupportFragmentManager(), new AboutDialog());
      }
      NavigationChannelsActivity.closeDrawer(NavigationChannelsActivity.this);
      return true;
    }
  }

  /**
   * The header shows the first playlist's title and, unless hidden, its URL. The URL is hidden by
   * the hide-URL preference and for content URLs and favorites URLs. The playlists group is
   * removed and rebuilt: with count 4, items get ids 1, 2 and 3, and "more" gets id 4.
   */
  static void updateHeaderAndMenu(
      NavigationChannelsActivity activity, PlaylistCursorAdapter adapter) {
    if (adapter.getCount() > 0) {
      String url = adapter.getPlaylistUrl(0);

      boolean showDescription = !AppPreferences.getInstance(activity).isAccessControlHidePlaylistUrl() &&
         !URLUtil.isContentUrl(url) && !IptvUtils.isFavoritesUrl(url);

      if (showDescription) {
        activity.descriptionView.setText(url);
        activity.descriptionView.setVisibility(View.VISIBLE);
      } else {
        activity.descriptionView.setVisibility(View.GONE);
        activity.descriptionView.setText("");
      }

      activity.nameView.setText(adapter.getPlaylistTitle(0));
    } else {
      activity.nameView.setText("");
      activity.descriptionView.setText("");
    }

    Menu menu = activity.navigationView.getMenu();

    menu.removeGroup(R.id.group_playlists);

    int count = Math.min(adapter.getCount(), MAX_RECENT_PLAYLISTS);
    for (int i=1; i < count; i++) {
      // Local or invalid URLs get a file icon; all others get a link icon.
      menu.add(R.id.group_playlists, i, 0, adapter.getPlaylistTitle(i))
          .setIcon(FileUtils.isLocalOrInvalidUrl(adapter.getPlaylistUrl(i)) ? R.drawable.ic_file_white_36dp : R.drawable.ic_link_white_36dp);
    }
    menu.add(R.id.group_playlists, count, 0, R.string.list_navigation_channels_more)
        .setIcon(R.drawable.ic_more_horiz_white_36dp);

    // Re-applies the saved expansion so the fresh items follow the current spinner state.
    activity.setPlaylistsExpanded(activity.playlistsExpanded);

    // Recordings are hidden when the lock-recording preference is on.
    menu.findItem(R.id.menu_recordings).setVisible(
        !AppPreferences.getInstance(activity).isAccessControlLockRecording());
    // Shown when the scan found the global favorites playlist (row -2) among the older rows.
    menu.findItem(R.id.menu_favorites).setVisible(adapter.hiddenPosition != Integer.MAX_VALUE);
  }

  /**
   * ParentalToggle adapts the drawer's SwitchCompat to ParentalControlGlobalToggleManager. The
   * switch's checked state is the toggle value, and user changes go through requestToggle.
   */
  private class ParentalToggle extends ParentalControlGlobalToggleManager implements CompoundButton.OnCheckedChangeListener {
    private final SwitchCompat switchView;

    public ParentalToggle(SwitchCompat switchView) {
      super(NavigationChannelsActivity.this, NavigationChannelsActivity.this, null);
      this.switchView = switchView;

      // The listener is attached before syncing, so later user flips reach requestToggle.
      setGlobalToggle(true);
      syncWithLock();
    }

    @Override
    protected Boolean isGlobalToggleOn() {
      return switchView.isChecked();
    }

    @Override
    protected void setGlobalToggle(boolean on) {
      // Passing false detaches the listener, so setChecked calls made while it is off do not loop
      // back into requestToggle.
      switchView.setOnCheckedChangeListener(on ? this : null);
    }

    @Override
    protected void applyToggle(boolean on) {
      switchView.setChecked(on);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      requestToggle(isChecked);
    }
  }
}
