/*
 * Adapts UpdateManager's download-complete callback to UpdateActivity. It passes the downloaded
 * file together with the click listener captured at creation, so the activity can reattach that
 * listener to its button.
 */
package ru.bellevio.android.iptv.common.preference;

import android.view.View;

import java.io.File;

import ru.bellevio.android.iptv.common.updates.UpdateListener;

public final class UpdateCompleteListener implements UpdateListener {

    public final UpdateActivity activity;
    public final View.OnClickListener clickListener;

    public UpdateCompleteListener(UpdateActivity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public final void onUpdateDownloaded(File file) {
        activity.onUpdateDownloaded(clickListener, file);
    }
}
