/*
 * Extends PermissionRequester with a snackbar shown when a permission is denied, and only when the
 * app's manifest actually requests that permission. The snackbar comes from the subclass's
 * createSnackbarHelper. It is built lazily on the first denial that needs it and reused
 * afterwards. A grant, a new request or a reset hides it again.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.PermissionType;

public abstract class PermissionSnackbarTask extends PermissionRequester {
    /**
     * Stays null until the first qualifying denial and is never cleared afterwards.
     */
    private SnackbarHelper snackbarHelper = null;

    public PermissionSnackbarTask(FragmentActivity activity, String permission, PermissionType permissionType) {
        super(permission, permissionType, activity, null);
    }

    public PermissionSnackbarTask(Fragment fragment, String permission, PermissionType permissionType) {
        super(permission, permissionType, fragment.getActivity(), fragment);
    }

    public void dismiss() {
        dismissSnackbar();
    }

    private void dismissSnackbar() {
        if (snackbarHelper != null) {
            snackbarHelper.dismiss();
        }
    }

    @Override
    protected void onDenied() {
        boolean permissionExists = false;

        // While a snackbar is already showing, the manifest check is skipped, so permissionExists
        // stays false and the visible snackbar is left alone.
        if (snackbarHelper == null || !snackbarHelper.isShowing()) {
            try {
                Activity activity = getActivity();
                // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest
                // declares none.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (getPermission().equals(requestedPermission)) {
                            permissionExists = true;
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignore) {}
        }

        if (permissionExists) {
            if (snackbarHelper == null) {
                snackbarHelper = createSnackbarHelper();
            }
            snackbarHelper.show();
        }
    }

    /**
     * Called at most once per task, because the helper it returns is kept for reuse.
     */
    protected abstract SnackbarHelper createSnackbarHelper();

    @Override
    protected void onGranted() {
        dismissSnackbar();
    }

    @Override
    protected void onRequested() {
        dismissSnackbar();
    }

    @Override
    public void reset() {
        super.reset();
        dismissSnackbar();
    }
}
