/*
 * Browses the file system with one FileBrowserFragment per directory and returns a picked file to
 * the caller. Each directory selection replaces the fragment and pushes a back-stack entry named
 * by its path. onBackStackChanged reads that name back into path, so back navigation and the title
 * stay in step. The starting path comes from the FILEPATH_SELECT extra or external storage and is
 * saved with instance state. Storage permission is requested on create, and once granted every
 * fragment reloads its listing.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.List;

import ru.bellevio.android.iptv.common.util.PermissionSnackbarTask;
import ru.bellevio.android.iptv.common.util.SnackbarHelper;
import ru.bellevio.android.iptv.common.util.WriteStoragePermission;
import app.util.StringUtils;

public class SelectFileActivity
    extends IptvBaseActivity
    implements FileBrowserFragment.OnFileSelectedListener, FragmentManager.OnBackStackChangedListener
{
    private FragmentManager fragmentManager;
    /**
     * Directory shown now; subclasses read and write it.
     */
    protected String path;
    private PermissionSnackbarTask permissionHandler;

    static void refreshFragments(SelectFileActivity activity)
    {
        // Every fragment held by the manager is treated as a FileBrowserFragment and told to
        // reload.
        List<Fragment> fragments = activity.fragmentManager.getFragments();
        for (Fragment f : fragments) {
            FileBrowserFragment fileListFragment = (FileBrowserFragment) f;
            fileListFragment.reload();
        }
    }

    @Override
    public void onFileSelected(@NonNull File file)
    {
        if (file.isDirectory()) {
            path = file.getAbsolutePath();
            navigateTo(path);
        } else {
            finishWithFile(file);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        permissionHandler.onRequestResult(requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackStackChanged()
    {
        // Example: start at /a, open /a/b and then /a/b/c. One back press leaves the top entry
        // named /a/b, so path becomes /a/b.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry =
                fragmentManager.getBackStackEntryAt(count - 1);
            if (entry.getName() != null) {
                path = entry.getName();
            }
        } else {
            // With no entries left, the initial fragment is showing, so path returns to the
            // starting path.
            initPath();
        }

        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getLayoutResId lets subclasses swap the layout before any views are looked up.
        setContentView(getLayoutResId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // Initialize Directory
        if (savedInstanceState == null) {
            // Only a fresh start adds the first fragment. After recreation the fragment manager
            // restores the fragments, and only path is read back.
            initPath();
            FileBrowserFragment fragment = new FileBrowserFragment();
            final Bundle args = new Bundle();
            args.putString("path", path);
            fragment.setArguments(args);

            fragmentManager.beginTransaction()
                .add(R.id.select_file_fragment_container, fragment).commit();
        } else {
            path = savedInstanceState.getString("path");
        }

        final Bundle extras = getIntent().getExtras();
        // The write extra must name a PermissionType constant, since Enum.valueOf throws for any
        // other name. A missing extra or bundle means ReadFiles.
        final PermissionType permission = (extras != null)
            ? PermissionType.valueOf(extras.getString("write", PermissionType.ReadFiles.name()))
            : PermissionType.ReadFiles;
        permissionHandler = new PermissionHandler(permission);

        updateTitle();
        // Asked after the title is set; a grant reloads the fragments through onGranted.
        permissionHandler.ensurePermission();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults)
    {
        // Results go to the permission handler before the base class sees them.
        permissionHandler.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("path", path);
    }

    public void finishWithFile(File file)
    {
        // A null file cancels; otherwise the file's URI becomes the result data.
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            setResult(RESULT_OK, new Intent().setData(uri));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @LayoutRes
    protected int getLayoutResId()
    {
        return R.layout.activity_select_file;
    }

    void initPath()
    {
        String path = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("FILEPATH_SELECT");
        }

        // Falls back to the external storage root when StringUtils.isEmpty reports the extra
        // empty.
        this.path = StringUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getAbsolutePath() : path;
    }

    public void navigateTo(String newPath)
    {
        FileBrowserFragment fragment = new FileBrowserFragment();
        final Bundle args = new Bundle();
        args.putString("path", newPath);
        fragment.setArguments(args);

        // replace keeps one browser fragment in the container. The entry is named by newPath so
        // onBackStackChanged can restore path when it pops.
        fragmentManager.beginTransaction()
            .replace(R.id.select_file_fragment_container, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(newPath).commit();
    }

    void updateTitle()
    {
        setTitle(path);
    }

    private class PermissionHandler extends WriteStoragePermission
    {
        public PermissionHandler(final PermissionType permissionType)
        {
            super(SelectFileActivity.this, permissionType);
        }

        @Override
        protected void onGranted()
        {
            super.onGranted();
            refreshFragments(SelectFileActivity.this);
        }

        @Override
        protected SnackbarHelper createPanel(final boolean restricted)
        {
            final int text;
            // restricted selects the all-files warning instead of the plain storage request text.
            if (restricted) {
                text = R.string.all_files_permission_warning;
            } else {
                text = R.string.storage_permission_required_to_access_files;
            }

            // The snackbar is anchored to the parent of the fragment container and stays until
            // dismissed.
            View container = (View) findViewById(R.id.select_file_fragment_container).getParent();
            return new SnackbarHelper(container, text, Snackbar.LENGTH_INDEFINITE);
        }
    }
}
