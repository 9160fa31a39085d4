/*
 * Tracks one runtime permission for an activity or, when given, a fragment. The state field
 * records progress: 0 at start and after reset, 1 once a request or the settings screen is
 * launched, 2 after a denial and 3 once granted. The host passes results in through
 * onRequestPermissionsResult for the system dialog and onRequestResult for a return from settings.
 * Each is matched against the PermissionType's request code before subclasses hear onGranted or
 * onDenied.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.bellevio.android.iptv.common.PermissionType;

/**
 * Asks the user for a permission once, then gives an option to open settings.
 */
public  abstract class PermissionRequester {

    private final PermissionType requestCodes;
    private final FragmentActivity activity;
    private final Fragment fragment;

    private final String permission;
    private int state = 0;

    PermissionRequester(String permission, PermissionType requestCodes, FragmentActivity activity, Fragment fragment) {
        this.permission = permission;
        this.requestCodes = requestCodes;
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean hasPermission() {
        // Below API 23 permissions are granted at install, so this reports true there.
        return Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected final FragmentActivity getActivity() {
        return activity;
    }

    @StringRes
    protected abstract int getRationaleResId();

    protected final FragmentManager getFragmentManager() {
        // A fragment-owned requester shows dialogs in the fragment's child manager, otherwise in
        // the activity's.
        return (fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager());
    }

    public final String getPermission() {
        return permission;
    }

    public PermissionType getRequestCodes() {
        return requestCodes;
    }

    public void onRequestResult(int requestCode) {
        // Suits the return from settings, where no grant results exist, so the grant is re-checked
        // directly.
        if (requestCode == requestCodes.getRequestCode()) {
            if (hasPermission()) {
                state = 3;
                onGranted();
            } else {
                state = 2;
                onDenied();
            }
        }
    }

    protected abstract void onDenied();

    protected abstract void onGranted();

    protected final void markRequested() {
        state = 1;
        onRequested();
    }

    protected abstract void onRequested();

    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        // Only a result for exactly one permission with this request code counts; anything else
        // leaves state unchanged.
        if (requestCode == requestCodes.getRequestCode() && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                state = 3;
                onGranted();
            } else {
                state = 2;
                onDenied();
            }
        }
    }

    public void requestPermission() {
        if (fragment != null)
            fragment.requestPermissions(new String[] {permission}, requestCodes.getRequestCode());
        else
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCodes.getRequestCode());

        // State becomes 1 as soon as the request is sent, before any answer, so a repeated
        // ensurePermission won't ask again.
        markRequested();
    }

    public void ensurePermission() {
        if (state == 0) {
            // Already granted: state jumps to 3 without calling onGranted.
            if (hasPermission()) {
                state = 3;
            } else {
                requestPermission();
            }
        }
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        startIntent(intent);

        // The toast shows the subclass's rationale text next to the settings screen.
        Toast.makeText(activity.getApplicationContext(), getRationaleResId(), Toast.LENGTH_LONG).show();

        markRequested();
    }

    public void reset() {
        state = 0;
    }

    protected final void startIntent(Intent intent) {
        if (fragment != null) {
            // Launched for result with the request code, so the return can be fed to
            // onRequestResult.
            fragment.startActivityForResult(intent, requestCodes.getRequestCode());
        } else {
            activity.startActivityForResult(intent, requestCodes.getRequestCode());
        }
    }

    public int getState() {
        return state;
    }
}
