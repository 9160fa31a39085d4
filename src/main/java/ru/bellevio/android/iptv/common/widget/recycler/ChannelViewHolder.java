/*
 * Holds the icon, lock and title views of one channel row. bindChannel sets the title, picks the
 * icon URL and shows or hides the lock. bindChannelCursor loads only the icon and leaves the title
 * and lock as they were. onClick passes the row's adapter position to the item listener.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;

public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView channelIcon;
    private final ImageView lockIcon;
    private final TextView titleView;
    private final ChannelsRecyclerAdapter.ItemListener clickListener;

    public ChannelViewHolder(View itemView, Drawable lock, ChannelsRecyclerAdapter.ItemListener itemListener) {
        super(itemView);

        channelIcon = itemView.findViewById(R.id.channel_icon);
        lockIcon = itemView.findViewById(R.id.lock_icon);
        // The lock drawable is set once here, so binding only switches its visibility.
        lockIcon.setImageDrawable(lock);
        titleView = itemView.findViewById(R.id.title);
        clickListener = itemListener;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    public void bindChannel(String name, String title,
                            String imageUrl, String programmeTitle,
                            IconLoader loader,
                            boolean showParentalLock) {
        getTitleView().setText(title);

        String url;
        if (!URLUtil.isValidUrl(imageUrl) && URLUtil.isValidUrl(programmeTitle)) {
            url = programmeTitle;
        } else {
            url = imageUrl;
        }
        loader.loadIcon(name, url, channelIcon);
        lockIcon.setVisibility(showParentalLock ? View.VISIBLE : View.GONE);
    }

    public void bindChannelCursor(String number, String imageUrl, CurrentProgram currentProgram, IconLoader loader, Cursor cursor) {
        String title = currentProgram.getTitle();
        String url;
        // This uses the same fallback as bindChannel, with the URL candidate taken from
        // currentProgram, which must therefore be non-null.
        if (!URLUtil.isValidUrl(imageUrl) && URLUtil.isValidUrl(title)) {
            url = title;
        } else {
            url = imageUrl;
        }
        loader.loadIcon(number, url, channelIcon);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // getAdapterPosition returns -1 (NO_POSITION) when the holder is no longer tied to an
        // adapter item, so clicks during removal or a layout change are dropped.
        if (position >= 0) {
            clickListener.onItemClick(position, v);
        }
    }
}
