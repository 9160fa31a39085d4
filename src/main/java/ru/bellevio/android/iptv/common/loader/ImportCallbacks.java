/*
 * Sits between the saver and the writer. Each callback is forwarded to the delegate unchanged, and
 * after every batch the owner's channel count and saver queue size are read.
 */
package ru.bellevio.android.iptv.common.loader;

import java.util.List;

import app.playlist.BatchingSaver;
import app.playlist.PlaylistInfo;

/** Chain of delegation:
 * 1. PlaylistWriter
 * 2. AsyncSaver
 * 3. BatchingSaver */
class ImportCallbacks implements BatchingSaver.Downstream {

    final PlaylistImporter owner;
    final BatchingSaver.Downstream delegate;

    ImportCallbacks(PlaylistImporter owner, BatchingSaver.Downstream delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public void onItem(PlaylistInfo item) {
        delegate.onItem(item);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onBatch(List batch) {
        // The delegate handles the batch first, so the count read afterwards already includes it.
        delegate.onBatch(batch);

        // progress counters are queried, their values are not used
        owner.playlistWriter.getChannelCount();
        owner.fetcher.queueSize();
    }
}
