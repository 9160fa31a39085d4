/*
 * Observes play command changes and, for each change, posts an icon update for the video activity
 * on its UI thread; the update takes only the activity.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

public final class VideoActivityObserver implements Observer {

    public final VideoActivity activity;

    public VideoActivityObserver(final VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        PlayCommand command = (PlayCommand) obj;
        activity.runOnUiThread(new UpdateIconRunnable(activity));
    }
}
