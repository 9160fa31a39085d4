/*
 * Shows channels as tiles. It uses ChannelsAdapter in REFRESH_TILE mode, so the visible tiles are
 * rebound with fresh EPG data every ten seconds while attached. Each holder inflates
 * item_channel_tile and makes its tile taller when it is created, to fit the description and any
 * title that is taller than the icon. Binding passes the channel's current program, its numbered
 * title, favorites and a parental-check flag to the holder.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import OnlineTV.iptv.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.util.TintUtils;

public class TileChannelsAdapter extends ChannelsAdapter
{
	public TileChannelsAdapter(Context context, boolean showNumbers, Page restrictToPage)
	{
		// Folders are switched off for tiles, and the refresh mode is fixed to REFRESH_TILE.
		super(context, showNumbers, false, restrictToPage, REFRESH_TILE);
	}

	@Override
	protected View getItemView(ChannelViewHolder holder)
	{
        // Clicks are taken by the inner clickable_view, which gets the selectable background again
        // on each call.
        View clickableView = ((TileViewHolder) holder).itemView.findViewById(R.id.clickable_view);
        TintUtils.setSelectableBackground(clickableView);
	    return clickableView;
	}

	protected static class TileViewHolder extends ProgramViewHolder implements View.OnClickListener
	{
        TileViewHolder(View itemView, Drawable placeHolder,
                       ItemListener listener)
        {
            super(itemView, placeHolder, listener);

            View description = getDescriptionView();
            // UNSPECIFIED is passed as the whole spec, so each view is measured at its natural
            // size with no limit.
            description.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
            int descriptionHeight = description.getMeasuredHeight();

            View title = getTitleView();
            title.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int titleHeight = title.getMeasuredHeight();

            ViewGroup icon = itemView.findViewById(R.id.icon_container);

            RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // Reads the icon's height and bottom margin straight from the layout params, so the
            // icon must have a fixed height there.
            int iconHeight = layoutParams.height + layoutParams.bottomMargin;

            // A title taller than the icon adds its overflow to the extra height. For example,
            // title 60 and icon 48 + 4 grow a description height of 30 to 38.
            if (titleHeight > iconHeight) {
                descriptionHeight += titleHeight - iconHeight;
            }

            ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
            // The item's layout height must also be fixed. For example, 100 + 38 plus padding 8 +
            // 8 gives a height of 154.
            int heightWithoutPadding = itemLayoutParams.height + descriptionHeight;

            itemLayoutParams.height =
                heightWithoutPadding + itemView.getPaddingTop() +
                itemView.getPaddingBottom();

            itemView.setLayoutParams(itemLayoutParams);
        }

        @Override
        protected void updateExtras(@Nullable CurrentProgram currentProgram, Cursor channel)
        {
            // While the progress bar is visible, the title is cut to two lines with an ellipsis;
            // otherwise it may use any number of lines.
            if (progressBar.getVisibility() == View.VISIBLE)
            {
                getTitleView().setMaxLines(2);
                getTitleView().setEllipsize(TextUtils.TruncateAt.END);
            }
            else
            {
                getTitleView().setMaxLines(Integer.MAX_VALUE);
                getTitleView().setEllipsize(null);
            }
        }

    }

    @Override
	public ChannelViewHolder createViewHolder(ViewGroup parent)
	{
		// Inflating against the parent without attaching gives the root layout params, which the
		// TileViewHolder constructor reads and changes.
		View layout = getLayoutInflater().inflate(R.layout.item_channel_tile, parent, false);
		return new TileViewHolder(layout, getPlaceholder(), getItemListener());
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor)
	{
        final TileViewHolder channelViewHolder = (TileViewHolder) holder;
        final String channelName = getChannelName(cursor);
        // The program may be null; the holder is still bound.
        final CurrentProgram epgProgram = getEpgProgram(createChannelInfo(cursor));

        // The channel name is passed both as it is and with numbering applied.
        channelViewHolder.bindWithEpg(channelName,
                                      applyNumbering(channelName, cursor),
                                      getChannelTitle(cursor),
                                      epgProgram,
                                      getChannelFavorites(),
                                      needsParentalCheck(cursor), cursor);
	}
}
