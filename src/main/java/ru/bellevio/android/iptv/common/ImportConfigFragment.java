/*
 * Lets the user pick a configuration file, either through the file picker or from a view intent
 * passed in the fragment arguments, and imports it with ConfigImportLoader. The chosen Uri
 * survives recreation through the saved state, and its parent directory is stored in
 * AppPreferences. startImport packs the Uri and a placement mode read from the radio group into
 * the loader arguments. onLoadFinished hands the result to showImportResult, which shows a
 * snackbar or, after a successful import of an externally opened file, restarts the task on the
 * main activity.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ru.bellevio.android.iptv.common.dialog.MessageDialog;
import ru.bellevio.android.iptv.common.loader.ConfigImportLoader;
import ru.bellevio.android.iptv.common.loader.ImportResult;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileChooser;
import app.util.StringUtils;

/**
 * This fragment is responsible for configuration settings import.
 */
public class ImportConfigFragment extends Fragment implements LoaderManager.LoaderCallbacks<ImportResult> {

    /**
     * Request code for the file picker; onActivityResult ignores results carrying any other code.
     */
    private static final int IMPORT_TYPE_KEY = 103;

    /**
     * These two keys serve both the saved instance state and the loader arguments.
     */
    private static final String PATH_KEY = "PATH_KEY";
    private static final String IMPORT_MODE_KEY = "IMPORT_MODE_KEY";

    private Uri selectedUri;
    private Button importButton;
    private View rootView;
    /**
     * Newline-joined error messages from the last failed import, read when the snackbar's details
     * action opens the message dialog.
     */
    private String errorDetails;
    private RadioGroup sortGroup;

    private TextView pathText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_config, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.import_select_file_button).setOnClickListener(v -> FileChooser.INSTANCE.launchFilePicker(this, IMPORT_TYPE_KEY));
        importButton = view.findViewById(R.id.import_button);
        importButton.setOnClickListener(this::startImport);
        rootView = view;

        sortGroup = view.findViewById(R.id.rg_import_sort);
        pathText = view.findViewById(R.id.import_file_text);

        // A restored Uri wins over the intent, which is read only on first creation; a restored
        // Uri with an empty path falls through to a disabled button.
        if (savedInstanceState != null) {
            selectedUri = savedInstanceState.getParcelable(PATH_KEY);
            if (selectedUri != null && !StringUtils.isEmpty(selectedUri.getPath())) {
                importButton.setEnabled(true);
                pathText.setText(selectedUri.getPath());
                return;
            }
        }  else {
            Uri intentUri = getIntentUri();
            if (intentUri != null) {
                setSelectedUri(intentUri);
                return;
            }
        }
        importButton.setEnabled(false);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PATH_KEY, selectedUri);
    }

    /**
     * Returns the data Uri only for ACTION_VIEW intents, else null; showImportResult also uses it
     * to tell an externally opened file from a picked one.
     */
    private Uri getIntentUri() {
        Intent intent = IptvUtils.intentFromBundle(getArguments());
        Uri intentUri = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intentUri = intent.getData();
        }
        return intentUri;
    }

    /**
     * A null Uri clears the selection but leaves the path text and the button as they were.
     */
    private void setSelectedUri(Uri uri) {
        this.selectedUri = uri;
        if (uri != null) {
            String path = uri.getPath();
            pathText.setText(path);
            importButton.setEnabled(true);
            String lastPath = selectedUri.getLastPathSegment();
            // Stores the path minus its last segment; for example /a/b/config.json with segment
            // config.json gives /a/b/.
            if (path != null && lastPath != null && path.endsWith(lastPath)) {
                AppPreferences.getInstance(getContext()).setConfigurationPath(path.substring(0, path.length() - lastPath.length()));
            }
        }
    }

    public void showErrorDetails(View view) {
        FragmentActivity activity = getActivity();
        // No dialog is shown once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString("MESSAGE_KEY", errorDetails);
            dialog.setArguments(args);
            IptvUtils.showDialog(activity.getSupportFragmentManager(), dialog);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without data, keeps the previous selection.
        if (requestCode == IMPORT_TYPE_KEY && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                setSelectedUri(data.getData());
            }
        }
    }

    @NonNull
    @Override
    public Loader<ImportResult> onCreateLoader(int id, Bundle args) {
        Uri path = null;
        int mode = 0;
        // Without arguments the loader gets a null Uri and mode 0.
        if (args != null) {
            path = args.getParcelable(PATH_KEY);
            mode = args.getInt(IMPORT_MODE_KEY);
        }

        return new ConfigImportLoader(getContext(), path, mode);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ImportResult> loader, ImportResult importResult) {
        showImportResult(importResult);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ImportResult> loader) {
        //nothing to do
    }

    public void startImport(View view) {
        if (selectedUri == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(PATH_KEY, selectedUri);
        int importMode;
        // Maps the radio choice to the import mode: place-first is 1, place-last is 2, and any
        // other state, including no checked button, is 0.
        switch (sortGroup.getCheckedRadioButtonId()) {
            case R.id.rb_place_first:
                importMode = 1;
                break;
            case R.id.rb_place_last:
                importMode = 2;
                break;
            default:
                importMode = 0;
        }
        args.putInt(IMPORT_MODE_KEY, importMode);
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        // The activity's loader manager holds a single loader with id 0: the first import creates
        // it, and later imports restart it so the new Uri and mode take effect.
        Loader<ImportResult> loader = loaderManager.getLoader(0);
        loader = loader == null ?
                loaderManager.initLoader(0, args, this) :
                loaderManager.restartLoader(0, args, this);
        // onContentChanged makes a started loader load again, so the import runs even when a
        // previous result is held.
        loader.onContentChanged();
    }

    public void showImportResult(ImportResult importResult) {
        Context context = getContext();
        // Nothing is shown once the fragment is detached.
        if (context == null) {
            return;
        }
        List<String> messages = importResult.getMessages();
        Snackbar snackbar;
        if (importResult.isSuccess()) {
            Activity activity = getActivity();
            // Success on a file opened from outside: the current task is finished and removed (API
            // 21 and up only), then the main activity starts in a fresh task, and no snackbar is
            // shown.
            if (activity != null && getIntentUri() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.finishAndRemoveTask();
                }

                // Opened from an external file: restart the task with the main activity
                Class<?> clazz = ((IptvApplication) activity.getApplication()).getMainActivityClass();
                activity.startActivity(Intent.makeRestartActivityTask(new ComponentName(activity, clazz)));
                return;
            }
            snackbar = Snackbar.make(rootView, context.getResources().getString(R.string.import_success_message), Snackbar.LENGTH_LONG);
        } else if (!messages.isEmpty()) {
            snackbar = Snackbar.make(rootView,
                context.getResources().getString(R.string.import_error_message),
                Snackbar.LENGTH_LONG);
            StringBuilder errorList = new StringBuilder();
            for (String message : messages) {
                errorList.append(message).append("\n");
            }
            errorDetails = errorList.toString();
            snackbar.setAction(context.getResources().getString(R.string.import_details), this::showErrorDetails);
        } else {
            snackbar = Snackbar.make(rootView, context.getResources().getString(R.string.no_data_to_import), Snackbar.LENGTH_LONG);
        }
        snackbar.show();
    }
}
