/*
 * Wires the import pipeline for one playlist. Parsed items enter a BatchingSaver built on an
 * AsyncSaver, which calls ImportCallbacks and through it the PlaylistWriter. A run takes its sink
 * from getOutput and ends with finish, or with cancel on abort. flush calls the saver's
 * rethrowError.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import app.playlist.AsyncSaver;
import app.playlist.BatchingSaver;
import app.playlist.ItemSink;

public class PlaylistImporter {

    static final String TAG = "v";

    final PlaylistWriter playlistWriter;
    final AsyncSaver fetcher;
    private final BatchingSaver output;

    public PlaylistImporter(
        Context context,
        Playlist playlist,
        AsyncSaver.LoadOwner callbacks) {

        playlistWriter = new PlaylistWriter(context, playlist);
        fetcher = new AsyncSaver(new ImportCallbacks(this, playlistWriter), 1000, callbacks);

        output = new BatchingSaver(fetcher, 1000);
    }

    public ItemSink getOutput() {
        return output;
    }

    public LoadResult getInfo() {
        return playlistWriter.getResult();
    }

    public void finish() {
        // The saver is finished before cleanup deletes the temporary playlist and releases the
        // client.
        fetcher.finish();
        playlistWriter.cleanup();
    }

    public void cancel() {
        fetcher.cancel();
        playlistWriter.releaseClient();
    }

    public void flush() {
        fetcher.rethrowError();
    }
}
