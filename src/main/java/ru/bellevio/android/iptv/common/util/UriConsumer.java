package ru.bellevio.android.iptv.common.util;

import android.net.Uri;

import androidx.core.util.Consumer;

import app.common.base.UriTarget;

/**
 * Hands the fixed uri to a UriTarget; any other argument type throws ClassCastException.
 */
public final class UriConsumer implements Consumer {
    public final Uri uri;

    public UriConsumer(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void accept(Object obj) {
        UriTarget u = (UriTarget) obj;
        u.handleUri(uri);
    }
}
