/*
 * Single-pane screen showing a ScheduleFragment; start launches it with the channel name as title
 * plus the playlist and channel ids.
 */
package ru.bellevio.android.iptv.pro;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.BaseSinglePaneActivity;
import ru.bellevio.android.iptv.common.tvg.ScheduleFragment;

public class ScheduleActivity extends BaseSinglePaneActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new ScheduleFragment();
    }

    /**
     * The ids go under "playlist_id" and "_id", and the channel name goes in EXTRA_TITLE.
     */
    public static void start(Context context, String channelName, long playlistId, long channelId) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, channelName);
        intent.putExtra("playlist_id", playlistId);
        intent.putExtra("_id", channelId);
        context.startActivity(intent);
    }
}
