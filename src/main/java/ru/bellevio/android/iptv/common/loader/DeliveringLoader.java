/*
 * Base loader that caches the first successful result and hands ImportResult outcomes to the
 * subclass's deliverData or deliverError. Starting the loader delivers the cached data again or
 * starts one load, and a reset clears both the cache and the loading flag.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class DeliveringLoader extends AsyncTaskLoader {
    private Object data = null;
    private boolean loading = false;

    public DeliveringLoader(final Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object result) {
        // Every result must be an ImportResult, otherwise the cast throws. A non-null error takes
        // precedence and is not cached, so the next start loads again.
        final var importResult = (ImportResult) result;

        loading = false;

        if (importResult.getError() == null) {
            data = importResult.getData();
            deliverData(data);
        } else {
            deliverError(importResult.getError());
        }
    }

    public abstract void deliverError(Object data);

    public abstract void deliverData(final Object data);

    @Override
    protected void onReset() {
        loading = false;
        data = null;
    }

    @Override
    protected void onStartLoading() {
        // The loading flag keeps repeated starts from forcing a second load while one is still
        // running.
        if (data != null) {
            deliverData(data);
        } else if (!loading) {
            loading = true;
            forceLoad();
        }
    }
}
