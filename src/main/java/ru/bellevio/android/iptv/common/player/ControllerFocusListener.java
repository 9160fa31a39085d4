/*
 * Global focus listener that passes both the previously and the newly focused view to the captured
 * MediaControllerView's runOnFocusPair, whenever focus moves within the view tree.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ControllerFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MediaControllerView controller;

    public ControllerFocusListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        this.controller.runOnFocusPair(oldFocus, newFocus);
    }
}
