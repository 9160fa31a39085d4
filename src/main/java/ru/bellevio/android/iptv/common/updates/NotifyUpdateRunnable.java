/*
 * Posted to a Handler, it delivers the downloaded apk file, or null, to UpdateManager's registered
 * listeners.
 */
package ru.bellevio.android.iptv.common.updates;

import java.io.File;

public final class NotifyUpdateRunnable implements Runnable {
    public final File file;

    public NotifyUpdateRunnable(File file) {
        this.file = file;
    }

    @Override
    public final void run() {
        UpdateManager.notifyListeners(file);
    }
}
