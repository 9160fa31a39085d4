package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.view.View;

import androidx.fragment.app.ListFragment;

/**
 * List fragment for the app's own list layouts: a layout holding a view with id progress_container
 * shows it over the list while the list is loading, in place of the stock progress view.
 */
public class BaseListFragment extends ListFragment {

    @Override
    public void setListShown(boolean shown) {
        if (!setShown(shown))
            super.setListShown(shown);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        if (!setShown(shown))
            super.setListShownNoAnimation(shown);
    }

    private boolean setShown(boolean shown) {
        View root = getView();
        View progress = root == null ? null : root.findViewById(R.id.progress_container);
        if (progress == null)
            return false;
        progress.setVisibility(shown ? View.GONE : View.VISIBLE);
        return true;
    }
}
