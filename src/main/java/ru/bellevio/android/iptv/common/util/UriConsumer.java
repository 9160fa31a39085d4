package ru.bellevio.android.iptv.common.util;

import android.net.Uri;

import androidx.core.util.Consumer;

import com.squareup.picasso.Picasso;

/**
 * Drops the fixed uri from a Picasso cache; any other argument type throws ClassCastException.
 */
public final class UriConsumer implements Consumer {
    public final Uri uri;

    public UriConsumer(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void accept(Object obj) {
        Picasso u = (Picasso) obj;
        u.invalidate(uri);
    }
}
