/*
 * Runs on its own named thread and passes the given file to
 * app.util.io.FileUtils.deleteRecursively there, off the caller's thread.
 */
package ru.bellevio.android.iptv.common.util;

import java.io.File;

class FileDeleteThread extends Thread {

    final File file;

    FileDeleteThread(String name, File file) {
        super(name);
        this.file = file;
    }

    @Override
    public void run() {
        app.util.io.FileUtils.deleteRecursively(file);
    }

}
