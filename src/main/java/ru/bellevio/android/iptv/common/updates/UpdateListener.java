/*
 * Receives the verified newer apk file, or null when none is available.
 */
package ru.bellevio.android.iptv.common.updates;

import java.io.File;

public interface UpdateListener {
    void onUpdateDownloaded(File apkFile);
}
