package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Consumer;

public final class VideoActivityResultConsumer implements Consumer {

    public final VideoActivity activity;
    public final String url;

    public VideoActivityResultConsumer(final VideoActivity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a Picasso; it is passed on with the captured url.
        activity.loadImage(url, (com.squareup.picasso.Picasso) obj);
    }
}
