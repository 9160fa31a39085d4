/*
 * Click listener that forwards every click to the captured MediaControllerView's onViewClick,
 * passing along the view that was clicked.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {
    public final MediaControllerView controller;

    public ControllerClickListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onViewClick(view);
    }
}
