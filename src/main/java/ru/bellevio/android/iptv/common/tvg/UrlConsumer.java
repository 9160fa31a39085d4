/*
 * Consumer that receives a Picasso instance and asks ProgramDetailsFragment to load the icon at
 * the URL captured at construction with it.
 */
package ru.bellevio.android.iptv.common.tvg;

import androidx.core.util.Consumer;

import com.squareup.picasso.Picasso;

public final class UrlConsumer implements Consumer {
    public final ProgramDetailsFragment fragment;
    public final String url;

    public UrlConsumer(ProgramDetailsFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void accept(Object obj) {
        fragment.loadIcon(url, (Picasso) obj);
    }
}
