/*
 * Closes any open context menu of the fragment's activity as soon as the list scrolls, so a menu
 * opened for one row does not stay up while rows move. After the fragment is detached there is no
 * activity, and nothing happens.
 */
package ru.bellevio.android.iptv.common;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class ContextMenuScrollListener extends RecyclerView.OnScrollListener {

    final RecyclerFragment fragment;

    ContextMenuScrollListener(final RecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.closeContextMenu();
        }
    }
}
