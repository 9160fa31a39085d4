/*
 * Extends the snackbar permission flow so that on API 30+ devices with a limited documents UI, the
 * runtime WRITE_EXTERNAL_STORAGE grant is not enough and all-files access is also required.
 * hasPermission adds that check on top of the base runtime check. onGranted and requestPermission
 * chain the second step after the first, and createSnackbarHelper picks the panel actions.
 * Subclasses build the panel itself through createPanel.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.PermissionType;

public abstract class WriteStoragePermission extends PermissionSnackbarTask {

    public WriteStoragePermission(Fragment fragment, PermissionType permissionType) {
        super(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE,  permissionType);
    }

    public WriteStoragePermission(FragmentActivity activity, PermissionType permissionType) {
        super(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,  permissionType);
    }

    @Override
    public boolean hasPermission() {
        // For WriteFiles on API 29 and above, the method returns true before any other check.
        if (getRequestCodes() == PermissionType.WriteFiles
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;
        // super.hasPermission is the plain runtime check. For example, on API 31 with a limited
        // documents UI and the runtime grant but no all-files access, this returns false.
        if (super.hasPermission()) {
            FragmentActivity activity = getActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                    DeviceUtils.hasLimitedDocumentsUi(activity)) {
                return Environment.isExternalStorageManager();
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getRationaleResId() {
        // The all-files tip is shown only when isManageStorageGranted is true and the runtime
        // permission is already held, that is, when only the second step remains.
        return FileChooser.isManageStorageGranted(IptvApplication.get(getActivity())) &&
                super.hasPermission() ? R.string.all_files_permission_settings_tip :
                R.string.storage_permission_settings_tip;
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        // After the runtime grant, if the combined check still fails, the all-files step starts
        // right away.
        if (super.hasPermission() && !hasPermission())
            requestPermission();
    }

    @Override
    public void requestPermission() {
        // Without the runtime permission, only the base request runs. The all-files screen opens
        // on a later call, for example from onGranted.
        if (!super.hasPermission()) {
            super.requestPermission();
            return;
        }
        Context appCtx = getActivity().getApplicationContext();
        FragmentActivity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                DeviceUtils.hasLimitedDocumentsUi(activity)  && !Environment.isExternalStorageManager()) {
            try {
                // Tries the per-app all-files screen first, then the general list. If both fail,
                // markRequested is not called.
                final Uri uri = Uri.parse("package:" + appCtx.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", appCtx.getPackageName())));
                startIntent(intent);
            } catch (Exception ignored) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startIntent(intent);
                } catch (Exception ignored2) {
                    return;
                }
            }
            markRequested();
        }
    }

    @Override
    protected final SnackbarHelper createSnackbarHelper() {
        // On API 30+ this is true whenever the runtime permission is held, whether or not the
        // documents UI is limited.
        boolean allFilesAccess = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                super.hasPermission();
        SnackbarHelper panel = createPanel(allFilesAccess);

        // The details action is added only when isManageStorageGranted is true and the runtime
        // permission is held.
        if (FileChooser.isManageStorageGranted(IptvApplication.get(getActivity())) && super.hasPermission())
            panel.setAction(R.string.import_details, new DialogClickListener(this));

        final int typeLabelId;
        final View.OnClickListener onClickListener;
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. In those cases the button opens system settings instead of asking
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), getPermission())) {
            typeLabelId = R.string.grant_permission;

            onClickListener = new ActionClickListener(this);
        } else {
            typeLabelId = R.string.system_settings;
            onClickListener = new OpenSettingsClickListener(this);
        }
        panel.setAction(typeLabelId, onClickListener);

        panel.setMaxLines(5);

        return panel;
    }

    protected abstract SnackbarHelper createPanel(boolean allFilesAccess);
}
