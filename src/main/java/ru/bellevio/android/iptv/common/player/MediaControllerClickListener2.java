package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class MediaControllerClickListener2 implements View.OnClickListener {
    public final MediaControllerFragment controller;

    public MediaControllerClickListener2(MediaControllerFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        MediaControllerFragment controller = this.controller;
        controller.getPlayerController().onButtonClick();
        // Runs after the button action so the controller is shown again with a fresh timeout.
        controller.showControllerWithTimeout();
    }
}
