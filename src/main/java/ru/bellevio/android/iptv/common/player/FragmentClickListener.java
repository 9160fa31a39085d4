package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {

    public final MediaControllerFragment fragment;

    public FragmentClickListener(final MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Forwards every click, with its source view, to the fragment's unlock button handler.
        fragment.onUnlockClick(view);
    }
}
