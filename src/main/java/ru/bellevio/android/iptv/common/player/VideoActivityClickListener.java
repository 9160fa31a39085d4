/*
 * Forwards each click, together with its view, to the video activity's aspect ratio cycling.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class VideoActivityClickListener implements View.OnClickListener {

    public final VideoActivity activity;

    public VideoActivityClickListener(final VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cycleAspectRatio(view);
    }
}
