/*
 * Delays a "recent channel" record by one minute. scheduleUpdate queues a message carrying the
 * playlist id, stream link and channel key, handleMessage unpacks that payload into
 * ChannelDbHelper.markRecentAsync, and cancel drops any record still waiting.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;

/**
 * Handles delayed messages.
 */
public class DelayedMessenger {

    private final Handler handler;

    private final FragmentActivity activity;
    public DelayedMessenger(FragmentActivity activity) {

        this.activity = activity;
        // The Handler is bound to the Looper of the thread that builds this object, so delayed
        // messages are delivered there.
        handler = new Handler(new StatusMessageCallback(this));
    }

    /**
     * The array order (Long playlist id, link, key) must match what scheduleUpdate packs;
     * returning true marks the message as handled.
     */
    public boolean handleMessage(Message msg) {
        Object[] arr = (Object[]) msg.obj;

        ChannelDbHelper channelDbHelper = new ChannelDbHelper(activity);
        channelDbHelper.markRecentAsync((long) arr[0], (String) arr[1], (String) arr[2]);
        return true;
    }

    /**
     * Does nothing when the recent-list preference is off, so no record is queued.
     */
    public void scheduleUpdate(long playlistId, String streamLink, String channelKey) {
        if (AppPreferences.getInstance(activity).isRecentEnabled()) {
            Message msg = handler.obtainMessage(1,
                    new Object[] {playlistId, streamLink, channelKey});

            handler.sendMessageDelayed(msg, 60 * 1000L);
        }
    }

    /**
     * Removes every pending message with what 1, so a record scheduled less than 60 s ago is never
     * written.
     */
    public void cancel() {
        handler.removeMessages(1);
    }
}
