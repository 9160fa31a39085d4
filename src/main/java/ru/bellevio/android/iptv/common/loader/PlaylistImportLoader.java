/*
 * Runs the import step for a playlist URL. It opens the URL as a stream and parses it with icon
 * URLs resolved, checking the stop condition while parsing. Each parsed channel passes through
 * ChannelRecordSink into the importer's output.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import java.io.BufferedInputStream;

import app.playlist.AsyncSaver;
import app.playlist.PlaylistParser;
import app.util.ParserOptions;
import lombok.SneakyThrows;
import ru.bellevio.android.iptv.common.icon.IconUrlResolver;

public class PlaylistImportLoader extends PlaylistLoader {

    public PlaylistImportLoader(Context context, PlaylistListener listener, Playlist playlist, AsyncSaver.LoadOwner callbacks, ParserOptions options) {
        super(context, listener, playlist, callbacks, options);
    }

    @Override
    @SneakyThrows
    protected void doLoad(PlaylistImporter importer) {
        try (BufferedInputStream inputStream = openStream(getPlaylist().getUrl())) {
            PlaylistParser.parse(
                inputStream,
                IconUrlResolver.getInstance(getContext()),
                new ChannelRecordSink(importer.getOutput()),
                getStopCheck()
            );
        }
    }

}
