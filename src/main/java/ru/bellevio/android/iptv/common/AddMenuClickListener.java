/*
 * Forwards a click to the menu_add view of the fragment's activity through performClick, so
 * another control behaves like that menu entry.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.view.View;

public final class AddMenuClickListener implements View.OnClickListener {
    public final PlaylistsFragment fragment;

    public AddMenuClickListener(final PlaylistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View ignored) {
        Activity activity = fragment.getActivity();
        // A fragment that is not attached has no activity, and the click is then dropped.
        if (activity != null) {
            activity.findViewById(R.id.menu_add).performClick();
        }
    }
}
