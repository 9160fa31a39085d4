/*
 * Consumer that receives a Picasso instance and asks ProgramDetailsFragment to clear its program
 * icon with it.
 */
package ru.bellevio.android.iptv.common.tvg;

import androidx.core.util.Consumer;

import com.squareup.picasso.Picasso;

public final class ResultConsumer implements Consumer {
    public final ProgramDetailsFragment fragment;

    public ResultConsumer(ProgramDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        fragment.clearIcon((Picasso) obj);
    }
}
