/*
 * Adds programme details to a channel row: a description line and a progress bar. bindEpg shows
 * both when there is a current programme and hides both otherwise. It then calls updateExtras, so
 * subclasses can update their own views from the same programme and cursor. bindWithEpg and
 * bindChannelCursor each bind the channel first and then call bindEpg.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import epg.cache.Program;

import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.util.TintUtils;

public class ProgramViewHolder extends ChannelViewHolder {

    private final TextView descriptionView;
    final ProgressBar progressBar;

    public ProgramViewHolder(View itemView, Drawable background, ChannelsRecyclerAdapter.ItemListener itemListener) {
        super(itemView, background, itemListener);

        descriptionView = itemView.findViewById(R.id.description);
        progressBar = itemView.findViewById(R.id.progress);
        TintUtils.tintProgressBar(progressBar);
        // The bar's range is 0 to 1000, and values from CurrentProgram.getProgress are drawn
        // against it. A value of 500 fills half the bar.
        progressBar.setMax(1000);
    }

    protected TextView getDescriptionView() {
        return descriptionView;
    }

    /**
     * Called at the end of each bindEpg call; ListViewHolder overrides it to set its button's
     * visibility.
     */
    protected void updateExtras(@Nullable CurrentProgram currentProgram, Cursor cursor) {
        throw null;
    }

    public final void bindWithEpg(String name, String title,
                                  String imageUrl, CurrentProgram currentProgram,
                                  IconLoader loader, boolean showParentalLock, Cursor cursor) {
        // getTitle is called on currentProgram, so it must be non-null here, even though bindEpg
        // itself accepts null.
        bindChannel(name, title, imageUrl,
                currentProgram.getTitle(),
                loader, showParentalLock);
        bindEpg(currentProgram, cursor);
    }

    @Override
    public void bindChannelCursor(String number, String url, CurrentProgram currentProgram, IconLoader loader, Cursor cursor) {
        super.bindChannelCursor(number, url, currentProgram, loader, cursor);

        bindEpg(currentProgram, cursor);
    }

    final void bindEpg(CurrentProgram currentProgram, Cursor cursor) {
        Program current = currentProgram != null ? currentProgram.getCurrent() : null;
        if (current != null) {
            TextView view = descriptionView;
            view.setVisibility(View.VISIBLE);
            view.setText(current.getDescription());

            // Progress is refreshed to the current time before it is read, so a bind reflects the
            // present moment rather than an earlier update.
            currentProgram.update(System.currentTimeMillis());
            progressBar.setProgress(currentProgram.getProgress());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }

        // Runs in both branches, so subclasses also see a null or empty programme and can hide
        // their extras.
        updateExtras(currentProgram, cursor);
    }
}
