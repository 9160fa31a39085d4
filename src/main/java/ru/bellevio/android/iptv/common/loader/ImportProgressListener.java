package ru.bellevio.android.iptv.common.loader;

import app.stream.ProgressInputStream;

/**
 * Reports the read progress of an EPG stream to the worker that imports it.
 */
public final class ImportProgressListener implements ProgressInputStream.ProgressListener {
    public final ImportTvgWorker worker;

    public ImportProgressListener(ImportTvgWorker worker) {
        this.worker = worker;
    }
}
