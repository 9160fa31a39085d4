/*
 * Turns the file picker into a folder picker: selecting a directory navigates into it, and files
 * are ignored. The confirm button returns the directory being shown, and cancel finishes without a
 * result. The starting folder comes from the PATH_CHANGE extra, and an action bar item opens
 * NewFolderDialog for creating a subfolder of the current path.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import java.io.File;

import ru.bellevio.android.iptv.common.dialog.NewFolderDialog;
import ru.bellevio.android.iptv.common.util.TintUtils;
import app.util.StringUtils;

public class SelectDirectoryActivity extends SelectFileActivity
{
    /**
     * Equals Menu.NONE, which onOptionsItemSelected matches. It is also the index used by getItem,
     * because this item is added first.
     */
    public static final int CREATE_FOLDER_ID = 0;

    /**
     * Only updated when a directory is selected; the confirm button returns the current path.
     */
    private File mCurrentDirectory;
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final int id = view.getId();
            if (id == R.id.confirm_folder_button) {
                // Returns path, which also follows back-stack navigation.
                finishWithFile(new File(path));
            } else if (id == R.id.cancel_button) {
                finish();
            }
        }
    };

    public void createFolder(final String filename)
    {
        // Empty names are ignored; the new folder goes directly under the current path.
        if (!StringUtils.isEmpty(filename)) {
            File file = new File(path + "/" + filename);
            file.mkdir();
        }
    }

    @Override
    public void onFileSelected(@NonNull File file)
    {
        // Only directories can be chosen here
        if (file.isDirectory()) {
            path = file.getAbsolutePath();
            navigateTo(path);
            mCurrentDirectory = file;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base onCreate sets the layout, calls initPath on a fresh start and wires the back
        // stack, so the buttons can only be found after it.
        super.onCreate(savedInstanceState);

        updateTitle();

        // Initialize Directory
        mCurrentDirectory = new File(path);

        Button b = (Button) findViewById(R.id.confirm_folder_button);
        b.setOnClickListener(clickListener);

        b = (Button) findViewById(R.id.cancel_button);
        b.setOnClickListener(clickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Creates new folder in working directory
        menu.add(Menu.NONE, CREATE_FOLDER_ID, Menu.NONE, R.string.select_folder_menu_create);
        MenuItemCompat.setShowAsAction(menu.getItem(CREATE_FOLDER_ID).setIcon(R.drawable.ic_action_create_new_folder),
            MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Tinting runs after the item and its icon are set.
        TintUtils.tintMenuIcons(menu, getSupportActionBar().getThemedContext());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case Menu.NONE: {
                NewFolderDialog fragment = new NewFolderDialog();
                IptvUtils.showDialog(getSupportFragmentManager(), fragment);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_select_directory;
    }

    @Override
    void initPath()
    {
        // Used both on a fresh start and when the back stack empties, which resets path to this
        // extra.
        path = getIntent().getExtras().getString("PATH_CHANGE");
    }

    @Override
    void updateTitle()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.select_folder_intro));
        // Unlike the base class, the path goes in the subtitle under a fixed title.
        actionBar.setSubtitle(path);
    }
}
