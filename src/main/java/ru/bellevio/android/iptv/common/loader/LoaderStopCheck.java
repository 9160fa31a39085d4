/*
 * Adapts a PlaylistUpdateLoader to ParserOptions so a parser can poll for cancellation.
 */
package ru.bellevio.android.iptv.common.loader;

import app.util.ParserOptions;

public final class LoaderStopCheck implements ParserOptions {
    public final PlaylistUpdateLoader loader;

    public LoaderStopCheck(final PlaylistUpdateLoader loader) {
        this.loader = loader;
    }

    @Override
    public final boolean isStopped() {
        // Becomes true once the loader's background load has been cancelled.
        return this.loader.isLoadInBackgroundCanceled();
    }

}
