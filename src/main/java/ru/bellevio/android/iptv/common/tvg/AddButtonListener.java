/*
 * Forwards a click to the hosting activity's menu_add view through performClick; requireActivity
 * throws if the fragment is no longer attached to an activity.
 */
package ru.bellevio.android.iptv.common.tvg;

import OnlineTV.iptv.R;

import android.view.View;

public final class AddButtonListener implements View.OnClickListener {
    public final TvgSourcesFragment fragment;

    public AddButtonListener(TvgSourcesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.requireActivity().findViewById(R.id.menu_add).performClick();
    }
}
