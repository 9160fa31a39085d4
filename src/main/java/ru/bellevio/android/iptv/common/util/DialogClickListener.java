/*
 * Click listener that shows an AllFilesPermissionDialog through the target's fragment manager.
 */
package ru.bellevio.android.iptv.common.util;

import android.view.View;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.dialog.AllFilesPermissionDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final WriteStoragePermission target;

    public DialogClickListener(WriteStoragePermission target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        WriteStoragePermission target = this.target;
        // The dialog only receives a callback that calls openAppSettings on the captured target;
        // whether and when it runs is up to the dialog.
        IptvUtils.showDialog(target.getFragmentManager(), new AllFilesPermissionDialog(() -> target.openAppSettings()));
    }
}
