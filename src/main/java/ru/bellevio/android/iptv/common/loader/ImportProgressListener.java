package ru.bellevio.android.iptv.common.loader;

import app.stream.ProgressInputStream;

/**
 * Passes the progress of a download on to the worker that reads it.
 */
public final class ImportProgressListener implements ProgressInputStream.ProgressListener {
    public final ImportTvgWorker worker;

    public ImportProgressListener(ImportTvgWorker worker) {
        this.worker = worker;
    }
}
