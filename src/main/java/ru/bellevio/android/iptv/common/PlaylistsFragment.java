/*
 * Lists saved playlists from the content provider through a CursorLoader, newest access first,
 * leaving out the row whose _id is -2. PlaylistAdapter puts separator rows around the cursor rows.
 * Row 0 is a header. When the first cursor row's URL equals the last opened playlist URL, that row
 * is shown at row 1 under a "current" header, and a "recent" header follows at row 2. Both the
 * long-press context menu and each row's popup menu go through handleContextMenuItem to open, edit
 * or delete a playlist. The options menu adds playlists by URL, by file picker or by Xtream Codes
 * login. The adapter is created in onActivityCreated, before the loader is started, because the
 * loader callbacks use it.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.util.PlaylistLauncher;
import ru.bellevio.android.iptv.common.util.TintUtils;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.FileChooser;
import app.util.StringUtils;

public class PlaylistsFragment extends BaseListFragment {

    private PlaylistAdapter adapter;
    private final PlaylistLoaderCallbacks loaderCallbacks = new PlaylistLoaderCallbacks();
    private final View.OnClickListener addButtonClickListener = new AddMenuClickListener(this);

    private class PlaylistLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(requireContext(),
                    ProviderContract.getUris().playlistsUri(),
                    null,
                    "_id!=?",
                    new String[]{String.valueOf(-2L)},
                    "playlist_access_time DESC");
        }

        /**
         * The cursor is swapped in before counting so that the adapter's header layout is already
         * set when the list is shown. hasPlaylists is reported only to a PlaylistsActivity host.
         */
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
            boolean hasPlaylists = data != null && data.getCount() > 0;
            FragmentActivity activity = getActivity();
            if (activity instanceof PlaylistsActivity) {
                ((PlaylistsActivity) activity).setHasPlaylists(hasPlaylists);
            }

            // setListShown animates the change only while the fragment is resumed; otherwise it
            // switches without animation.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            adapter.swapCursor(null);
        }
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapter = new PlaylistAdapter(getActivity()));
        registerForContextMenu(getListView());

        // Shows the progress state until the first load finishes. initLoader with id 0 reuses a
        // loader that already exists, so data can be delivered again without a new query.
        setListShown(false);
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

    /**
     * Forwards results of the picker started by FileChooser.chooseFile(this) in
     * onOptionsItemSelected.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileChooser.INSTANCE.onActivityResult(requireActivity(), requestCode, resultCode,
                data);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The menu info holds the adapter position, which counts separator rows, not the raw
        // cursor position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (handleContextMenuItem(item, info.position, info.id)) {
            return true;
        }
            
        return super.onContextItemSelected(item);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would never run and the add submenu would not
        // appear.
        setHasOptionsMenu(true);
        IptvApplication.get(requireActivity()).onScreenOpened();

        TaskQueue.getInstance().queueMessage("/Playlists");
    }

    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Rows whose playlist has a null URL get no menu items, so no context menu opens for them.
        Playlist playlist = adapter.getPlaylist(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (playlist.getUrl() != null) {
            addContextMenuItems(menu);
        }
    }

    private void addContextMenuItems(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_option_open, 0, R.string.menu_option_open);
        menu.add(Menu.NONE, R.id.menu_option_edit, 1, R.string.menu_option_edit);
        menu.add(Menu.NONE, R.id.menu_option_delete, 2, R.string.menu_option_delete);
    }

    public void onCreateOptionsMenu(Menu menu,
                                    @NonNull MenuInflater inflater) {
        SubMenu addMenu = menu.addSubMenu(Menu.NONE, R.id.menu_add, 0, R.string.menu_add);

        // The add entry always stays in the action bar. Its icons are tinted with the action bar's
        // themed context so they match the toolbar rather than the page.
        addMenu.getItem().setIcon(R.drawable.ic_add_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addMenu.add(Menu.NONE, R.id.menu_add_url, 0, R.string.menu_add_url);
        addMenu.add(Menu.NONE, R.id.menu_select_file, 0, R.string.menu_select_file);
        addMenu.add(Menu.NONE, R.id.menu_xtream_codes_login, 0, R.string.menu_xtream_codes_login);

        TintUtils.tintMenuIcons(menu, ((AppCompatActivity) requireActivity()).getSupportActionBar().getThemedContext());
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    /**
     * Both menu paths call this with a position and id recorded earlier. If the list reloaded in
     * between, the position may be out of range or hold a different row. The method then returns
     * false, and onContextItemSelected falls back to super.
     */
    final boolean handleContextMenuItem(MenuItem item, int position, long id) {
        if (position < 0 || position >= adapter.getCount() || adapter.getItemId(position) != id) {
            return false;
        }

        if (item.getItemId() == R.id.menu_option_open) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                PlaylistLauncher.openPlaylist(activity, adapter.getPlaylist(position));
            }
            return true;
        }

        if (item.getItemId() == R.id.menu_option_delete) {
            // Position 1 is the current-playlist row only when hasCurrentPlaylist is set. In that
            // case getCurrentPlaylist() is passed to addRecentPlaylist with -1 before the row is
            // deleted by id.
            if (position == 1 && adapter.hasCurrentPlaylist) {
                Playlist currentPlaylist = adapter.getCurrentPlaylist();
                PlaylistRepository.getInstance(getContext()).addRecentPlaylist(currentPlaylist, -1);
            }

            long playlistId = adapter.getItemId(position);
            PlaylistRepository.getInstance(requireContext()).deletePlaylist(playlistId);
            return true;
        }

        if (item.getItemId() == R.id.menu_option_edit) {
            Playlist playlist = adapter.getPlaylist(position);
            String url = playlist.getUrl();
            // An Xtream Codes playlist is a "get.php" URL with a "type" parameter
            boolean isXtream;
            try {
                Uri uri = Uri.parse(url);
                isXtream = uri.getPathSegments().size() == 1 && "get.php".equals(uri.getPathSegments().get(0))
                        && !StringUtils.isEmpty(uri.getQueryParameter("type"));
            } catch (Exception e) {
                isXtream = false;
            }
            final PlaylistDialogFragment dialog;
            if (isXtream) {
                dialog = new EditXtreamCodesDialog();
                Bundle args = new Bundle();
                args.putParcelable("playlist", playlist);
                // is_active is true exactly when the edited row is the one under the
                // current-playlist header.
                args.putBoolean("is_active", position == 1 && adapter.hasCurrentPlaylist);
                dialog.setArguments(args);
            } else {
                dialog = new EditPlaylistDialog();
                Bundle args = new Bundle();
                args.putParcelable("playlist", playlist);
                args.putBoolean("is_active", position == 1 && adapter.hasCurrentPlaylist);
                dialog.setArguments(args);
            }
            IptvUtils.showDialog(getFragmentManager(), dialog);
            return true;
        }

        return false;
    }

    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Separator rows are disabled, so clicks arrive only for playlist rows, and
            // getPlaylist maps the list position to its cursor row.
            PlaylistLauncher.openPlaylist(activity, adapter.getPlaylist(position));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_url) {
            final AddUrlPlaylistFragment dialog = new AddUrlPlaylistFragment();
            IptvUtils.showDialog(getFragmentManager(), dialog);
            return true;
        }

        if (item.getItemId() == R.id.menu_select_file) {
            // The picker's result comes back through onActivityResult.
            FileChooser.INSTANCE.chooseFile(this);
            return true;
        }

        if (item.getItemId() == R.id.menu_xtream_codes_login) {
            IptvUtils.showDialog(getFragmentManager(), new XtreamCodesPlaylistFragment());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(addButtonClickListener);

        TintUtils.tintButtonDrawables(addButton);
    }

    protected class PlaylistAdapter extends CursorAdapter {
        private final LayoutInflater inflater;
        /**
         * True only when the last opened playlist URL is not null and equals the URL of the first
         * cursor row. It is set in swapCursor and read by the position mapping in getCount,
         * getItem, getItemId, getView and isEnabled.
         */
        private boolean hasCurrentPlaylist;
        /**
         * Column indices stay -1 until a cursor is swapped in, and are reset to -1 when the cursor
         * is removed.
         */
        private int urlColumnIndex = -1;
        private int nameColumnIndex = -1;

        /**
         * One listener is shared by every row's context image. The tag that getView sets tells the
         * rows apart.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the list position, which includes separator rows. getItemId and
                // getPlaylist map it to a cursor row.
                int position = (Integer) v.getTag();
                long itemId = getItemId(position);
                Playlist playlist = getPlaylist(position);
                if (playlist.getUrl() == null)
                    return;

                Context context = v.getContext();
                PopupMenu popupMenu = new PopupMenu(context, v);
                Menu menu = popupMenu.getMenu();
                addContextMenuItems(menu);
                popupMenu.setOnMenuItemClickListener(new PlaylistMenuItemClickListener(PlaylistsFragment.this, position, itemId));

                popupMenu.show();
            }
        };

        public PlaylistAdapter(Context context) {
            super(context, null, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returning false makes the ListView ask isEnabled for each row, which keeps separator
         * rows from being clicked.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        private Playlist readPlaylist(Cursor cursor) {
            IptvApplication.get(requireActivity());
            Playlist.Builder playlist = Playlist.builder();
            // The id is read at the cursor's own position, so the cursor is not moved before the
            // url and name columns are read.
            playlist.setId(super.getItemId(cursor.getPosition()));
            playlist = playlist.setUrl(cursor.getString(urlColumnIndex));
            playlist.setName(cursor.getString(nameColumnIndex));

            return playlist.setCatchupSettings(CatchupUtils.fromDatabase(cursor)).build();
        }

        public Playlist getCurrentPlaylist() {
            // Reads the cursor's row at raw index 1 and returns null when the cursor has at most
            // one row.
            if (super.getCount() <= 1)
                return null;

            return readPlaylist((Cursor) super.getItem(1));
        }

        public void bindView(View view, Context context, Cursor cursor) {
            Playlist playlist = readPlaylist(cursor);

            // Favorites get an empty URL, so their description text is blank. The same url value
            // chooses the display name and the icon.
            String url = IptvUtils.isFavorites(playlist) ? "" : playlist.getUrl();
            String name = PlaylistRepository.getDisplayName(url, playlist.getName());
            ((TextView) view.findViewById(R.id.name)).setText(name);
            TextView textView = view.findViewById(R.id.description);
            textView.setText(url);
            // content: URLs hide the description line.
            textView.setVisibility(URLUtil.isContentUrl(url) ? View.GONE : View.VISIBLE);

            Drawable drawable = ContextCompat.getDrawable(context, IptvUtils.isFavoritesUrl(url) ?
                    R.drawable.ic_star : FileUtils.isLocalOrInvalidUrl(url) ?
                    R.drawable.ic_file_white_36dp : R.drawable.ic_link_white_36dp);

            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(TintUtils.tintWithContext(drawable, context));
        }

        public Playlist getPlaylist(int position) {
            return readPlaylist((Cursor) getItem(position));
        }

        /**
         * Adds separator rows to the cursor count. With no cursor rows, no rows are shown. With
         * one cursor row, the result is 2: a header and the row. Example with 5 cursor rows: 1
         * header plus 5 rows gives 6, or 7 when hasCurrentPlaylist adds a second header.
         */
        public int getCount() {
            int count = super.getCount();
            if (count == 0)
                return 0;
            if (count == 1)
                return 2;
            else
                return 1 + (hasCurrentPlaylist ? 1 : 0) + count;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down lists reuse the same rows, separators included.
            return getView(position, convertView, parent);
        }

        public Object getItem(int position) {
            // Maps list positions to cursor positions. Position 1 is always cursor row 0. With
            // hasCurrentPlaylist, position 3 maps to 3-1-1 = 1; without it, position 3 maps to 2.
            // Separator rows return null.
            return !isEnabled(position) ? null : super.getItem(
                    position == 1 ? 0 : position - 1 - (hasCurrentPlaylist ? 1 : 0));
        }

        public long getItemId(int position) {
            // Uses the same mapping as getItem. Separator rows get id 0.
            return !isEnabled(position) ? 0 : super.getItemId(
                    position == 1 ? 0 : position - 1 - (hasCurrentPlaylist ? 1 : 0));
        }

        public int getItemViewType(int position) {
            // Two view types keep recycled separator TextViews apart from playlist rows. This is
            // why convertView can be cast in getView, and why getViewTypeCount returns 2.
            return isEnabled(position) ? 0 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isEnabled(position)) {
                TextView separator = (TextView) convertView;
                if (convertView == null) {
                    separator = (TextView) inflater.inflate(R.layout.item_list_separator, parent, false);
                }

                int caption = R.string.playlists_recent_playlists;
                // The "current" caption appears only on row 0 when a current playlist is shown.
                // Every other separator row is the "recent" header.
                if (position == 0 && hasCurrentPlaylist)
                    caption = R.string.playlists_current_playlist;

                separator.setText(caption);
                return separator;
            }

            // Positions 0 and 1 both go to cursor row 0, but only position 1 reaches this line,
            // because position 0 is a separator.
            convertView = super.getView(position > 1 ? position - 1 - (hasCurrentPlaylist ? 1 : 0) : 0, convertView, parent);
            View imageView = convertView.findViewById(R.id.context_bar_image);
            // Stores the list position so the shared popup listener can find this row.
            imageView.setTag(position);

            return convertView;
        }

        public int getViewTypeCount() {
            return 2;
        }

        // Row 0 and, when a current playlist is shown, row 2 are section separators
        public boolean isEnabled(int position) {
            // Example with hasCurrentPlaylist: rows 0 and 2 are disabled. Without it, only row 0
            // is disabled.
            return position != 0 && (position != 2 || !hasCurrentPlaylist);
        }

        /**
         * The context image is wired and tinted once when the row is created. bindView changes
         * only the text and icon of a recycled row.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_recent_playlist, parent, false);
            ImageView imageView = view.findViewById(R.id.context_bar_image);
            imageView.setOnClickListener(itemClickListener);

            Drawable drawable = TintUtils.tintWithContext(imageView.getDrawable(), context);
            imageView.setImageDrawable(drawable);

            return view;
        }

        public Cursor swapCursor(Cursor cursor) {

            if (cursor != null) {
                // getColumnIndexOrThrow fails if the loader's result has no playlist_url or name
                // column.
                urlColumnIndex = cursor.getColumnIndexOrThrow("playlist_url");
                nameColumnIndex = cursor.getColumnIndexOrThrow("name");

                String currentPlaylistUrl = PlaylistRepository.getInstance(requireContext()).getLastPlaylistUrl();
                hasCurrentPlaylist = currentPlaylistUrl != null;
                // If the cursor is empty, the flag keeps whatever the null check set, but getCount
                // returns 0, so no rows are shown.
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    String playlistUrl = cursor.getString(urlColumnIndex);
                    if (playlistUrl == null || !playlistUrl.equals(currentPlaylistUrl)) {
                        hasCurrentPlaylist = false;
                    }
                }
            } else {
                urlColumnIndex = -1;
                nameColumnIndex = -1;
                hasCurrentPlaylist = false;
            }
            // Every field is updated before super.swapCursor, because that call notifies the list,
            // which then immediately reads getCount and isEnabled using these fields.
            return super.swapCursor(cursor);
        }
    }
}
