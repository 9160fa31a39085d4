/*
 * Lists a directory's contents as a clickable list and reports the chosen file to the host
 * activity. onCreate picks the directory from the "path" argument or external storage.
 * onActivityCreated installs the EntryAdapter, hides the list and starts a DirectoryLoader through
 * DirectoryLoaderCallbacks. The loader reads the directory on a worker thread, watches it with a
 * FileObserver so changes trigger a reload, and returns an Entry array that onLoadFinished puts
 * into the adapter. A click sends the entry's File to the listener taken from the attached
 * context, and reload restarts the loader for the same directory.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.bellevio.android.iptv.common.util.TintUtils;

public class FileBrowserFragment extends ListFragment {

    /**
     * Pairs a display label with the File it stands for: the adapter shows getName, and clicks
     * report getFile.
     */
    public interface Entry {
        @NonNull
        String getName();
        @NonNull
        File getFile();
    }

    /**
     * Entry whose label is simply the file's own name.
     */
    public static class FileEntry implements Entry {

        public FileEntry(@NonNull File file) {
            this.file = file;
        }

        @Override
        @NonNull
        public File getFile() {
            return file;
        }

        @Override
        @NonNull
        public String getName() {
            return file.getName();
        }

        private final File file;
    }

    /** Entry with a custom name. */
    public static class NamedFileEntry implements Entry {

        /**
         * Used for the storage volume labels and the ".." parent entry, where the label differs
         * from the file name.
         */
        public NamedFileEntry(@NonNull String name, @NonNull File file) {
            this.name = name;
            this.file = file;
        }

        @Override
        @NonNull
        public File getFile() {
            return file;
        }

        @Override
        @NonNull
        public String getName() {
            return name;
        }

        private final String name;
        private final File file;
    }

    /**
     * Implemented by the host activity. onAttach casts the context to this type, so an activity
     * that does not implement it fails there with a ClassCastException.
     */
    public interface OnFileSelectedListener {
        void onFileSelected(@NonNull File file);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private OnFileSelectedListener listener;

    /**
     * The same callbacks instance serves both initLoader and restartLoader, so every loader is
     * created for currentDir.
     */
    private final DirectoryLoaderCallbacks loaderCallbacks = new DirectoryLoaderCallbacks();

    /**
     * Id under which the directory loader is registered. reload restarts the loader under this
     * same id.
     */
    public static final int LOADER_ID = 0;

    /**
     * Directory shown by this fragment. It is fixed in onCreate and read each time a loader is
     * created.
     */
    private File currentDir;

    /**
     * Keeps every directory and hides only files whose names start with a dot. For example, a
     * folder named ".config" stays, while a file named ".nomedia" is dropped.
     */
    private static final FileFilter VISIBLE_FILES_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String fileName = pathname.getName();
            return pathname.isDirectory() || !fileName.startsWith(".");
        }
    };

    /**
     * Backing list adapter. It is filled in onLoadFinished and emptied in onLoaderReset.
     */
    private EntryAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new EntryAdapter(getActivity());
        setListAdapter(adapter);

        // Start out with a progress indicator.
        setListShown(false);

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, and calls onCreateLoader only when none exists yet.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(LOADER_ID, null, loaderCallbacks);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnFileSelectedListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String path;
        // The "path" argument wins when present. Missing arguments or a missing "path" key fall
        // back to the external storage directory.
        if (args != null && (path = args.getString("path")) != null) {
            currentDir = new File(path);
        } else {
            currentDir = Environment.getExternalStorageDirectory();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onListItemClick(ListView l, @NonNull View v, int position, long id) {

        @SuppressWarnings("unchecked")
        EntryAdapter adapter = (EntryAdapter) l.getAdapter();
        // A null adapter or a null item at the clicked position is ignored, so no file is
        // reported.
        if (adapter != null) {
            Entry entry = adapter.getItem(position);
            if (entry != null) {
                listener.onFileSelected(entry.getFile());
            }
        }
    }

    /**
     * Shows each Entry as a single TextView with a folder or file icon on its left, tinted for the
     * current context.
     */
    private static class EntryAdapter extends ArrayAdapter<Entry> {

        private final LayoutInflater inflater;

        public EntryAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused as they are; only a null convertView inflates a new
            // item_text_list row. The cast below treats that row as a TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_text_list, parent, false);
            }

            // Set the data.
            TextView textView = (TextView) convertView;
            Entry entry = getItem(position);
            File file = entry.getFile();
            textView.setText(entry.getName());
            // The icon is chosen from the File, not from the label, so the ".." entry and the
            // volume entries show as folders when they point at directories.
            Drawable drawable = file.isDirectory() ?
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_folder_white_36dp) :
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_file_white_36dp);
            drawable = TintUtils.tintWithContext(drawable, getContext());

            //noinspection ConstantConditions
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return textView;
        }
    }

    /**
     * A custom Loader that loads directories content.
     */
    private static class DirectoryLoader extends AsyncTaskLoader {

        /**
         * Watches the directory for creates, deletes, modifications and moves. It is created in
         * onStartLoading and stopped in onReset.
         */
        private FileObserver fileObserver;

        /**
         * Last delivered result, cached so that onStartLoading can hand it back without loading
         * again.
         */
        private Entry[] entries;
        private final File directory;

        public DirectoryLoader(Context context, File file) {
            super(context);
            directory = file;
        }

        @Override
        public void deliverResult(Object data) {
            // The cache is updated even while the loader is stopped, so a result that arrives then
            // is still delivered on the next start.
            entries = (Entry[]) data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Runs on a worker thread, loading in data.
         */
        @Override
        public Object loadInBackground() {
            // Stays null when the directory is null, missing or not a directory; onLoadFinished
            // then just clears the adapter.
            Entry[] entries = null;

            File directory = this.directory;
            if (directory != null) {
                if (directory.exists() && directory.isDirectory()) {
                    // On API 24 and up, the "/storage" directory is not listed. Instead, each
                    // storage volume becomes an entry labelled with its description.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && directory.getAbsolutePath().equals("/storage")) {

                        StorageManager storageManager = getContext().getSystemService(
                                StorageManager.class);
                        List<StorageVolume> volumes = storageManager.getStorageVolumes();
                        List<Entry> rootEntries = new ArrayList<>(volumes.size());
                        for (StorageVolume volume: volumes) {
                            Entry entry = null;
                            // Emulated volumes map to the external storage directory. Other
                            // volumes map to /storage/<uuid>: a volume with UUID "1234-ABCD" gives
                            // /storage/1234-ABCD. Volumes without a UUID are skipped.
                            if (volume.isEmulated()) {
                                entry = new NamedFileEntry(volume.getDescription(getContext()),
                                        Environment.getExternalStorageDirectory());
                            } else if (volume.getUuid() != null){
                                entry = new NamedFileEntry(volume.getDescription(getContext()),
                                        new File(
                                                "/storage", volume.getUuid()));
                            }

                            if (entry != null)
                                rootEntries.add(entry);
                        }

                        entries = rootEntries.toArray(new Entry[0]);
                    } else {
                        // Get the directory entries and wrap them as Entry.
                        File[] directoryEntries = directory.listFiles(VISIBLE_FILES_FILTER);
                        // listFiles returns null when the directory cannot be read. That case
                        // becomes an empty listing, so the code below still gets an array.
                        if (directoryEntries != null)
                            Arrays.sort(directoryEntries, FileOrderComparator.INSTANCE);
                        else
                            directoryEntries = new File[] {};
                        entries = new Entry[directoryEntries.length];
                        for (int i = 0; i < directoryEntries.length; i++) {
                            entries[i] = new FileEntry(directoryEntries[i]);
                        }
                    }

                    // A ".." entry is placed in slot 0 whenever the directory has a parent, so the
                    // filesystem root gets none. The array grows by one to make room for it.
                    File parent = directory.getParentFile();
                    if (parent != null) {

                        int entryCount = entries.length + 1;
                        Entry[] parentEntries = new Entry[entryCount];
                        // Skips an "emulated" level. From /storage/emulated/0, the parent
                        // /storage/emulated is replaced by /storage, where on API 24 and up the
                        // volume list is shown.
                        if (parent.getName().equals("emulated")) {
                            parent = parent.getParentFile();
                        }

                        parentEntries[0] = new NamedFileEntry("..", parent);

                        // Copy previously loaded entries and return the new list.
                        System.arraycopy(entries, 0, parentEntries, 1, entries.length);
                        // The loaded entries follow the ".." entry in their sorted order.
                        entries = parentEntries;
                    }
                }
            }

            return entries;
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader has stopped its load task.
            cancelLoad();

            // Drops the cached array so that the next start performs a fresh load.
            if (entries != null) entries = null;

            // Stopping the observer ends the watch; onStartLoading creates a new one if the loader
            // is started again.
            if (fileObserver != null) {
                fileObserver.stopWatching();
                fileObserver = null;
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            // A cached result is handed straight back on start, so the callbacks get data before
            // any new load finishes.
            if (entries != null) {
                entries = entries;
                if (isStarted()) {
                    // If the Loader is in a started state, have the superclass
                    // deliver the results to the client.
                    super.deliverResult(entries);
                }
            }

            // One observer is created per started loader. Each matching event calls
            // onContentChanged, which reloads while the loader is started or records the change
            // for the next start.
            if (fileObserver == null) {
                fileObserver = new FileObserver(directory.getAbsolutePath(),
                        FileObserver.CREATE | FileObserver.DELETE | FileObserver.MODIFY
                                | FileObserver.DELETE_SELF | FileObserver.MOVED_FROM
                                | FileObserver.MOVED_TO | FileObserver.MOVE_SELF) {
                    @Override
                    public void onEvent(int event, String name) {
                        onContentChanged();
                    }
                };

                fileObserver.startWatching();
            }

            // Loads when a change was recorded while the loader was stopped, or when nothing is
            // cached. Otherwise the cached entries stand. takeContentChanged also clears the
            // recorded flag.
            if (takeContentChanged() || entries == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }
    }

    /**
     * Discards the current loader and its data, then loads currentDir again through a new
     * DirectoryLoader.
     */
    public void reload() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(LOADER_ID, null, loaderCallbacks);
    }

    /**
     * Connects the loader to this fragment: it builds loaders for currentDir, fills the adapter
     * with results and clears the adapter on reset.
     */
    private class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The activity is the loader's context, and currentDir is read at the moment the
            // loader is created.
            return new DirectoryLoader(getActivity(), currentDir);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {

            // Set the new data in the adapter.
            Entry[] entries = (Entry[]) data;
            // The adapter is cleared first, so a reload replaces the rows instead of appending to
            // them. A null result leaves the list empty.
            adapter.clear();
            if (entries != null) {
                adapter.addAll(entries);
            }

            // The list should now be shown.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // onLoaderReset removes any references this instance has to the
            // loader's data.
            adapter.clear();
        }
    }
}
