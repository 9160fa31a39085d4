/*
 * Holds a PlaylistUpdateLoader so that it can be passed where a LoadOwner is expected.
 */
package ru.bellevio.android.iptv.common.loader;

import app.playlist.AsyncSaver.LoadOwner;

public final class LoaderAdapter implements LoadOwner {
    public final PlaylistUpdateLoader loader;

    public LoaderAdapter(final PlaylistUpdateLoader loader) {
        this.loader = loader;
    }
}
