/*
 * Asks the fragment's activity to rebuild its options menu; when the fragment has no activity,
 * getActivity returns null and nothing happens.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class InvalidateOptionsMenuRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    public InvalidateOptionsMenuRunnable(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Fragment fragment = this.fragment;

        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
    }
}
