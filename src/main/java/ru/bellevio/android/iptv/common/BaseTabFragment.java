/*
 * Hosts a tab strip and view pager under a toolbar that it installs as the activity's action bar.
 * It switches between three visible states: content, a progress indicator and an empty-state
 * message. showLoading and showEmptyState keep two flags and route through
 * updateContentVisibility, which also pins the toolbar while content is hidden. Subclasses fill
 * the pager and tabs through the getters after onCreateView has run.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class BaseTabFragment extends Fragment {

    private Toolbar toolbar;
    /**
     * Scroll flags read from the layout in onCreateView and restored whenever content is shown;
     * otherwise 0 is set so the toolbar does not scroll away.
     */
    private int scrollFlags;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView emptyText;
    private View progressContainer;
    private View emptyTextContainer;

    /**
     * Both flags start false, so a first call passing false changes nothing and the layout's own
     * visibility stays.
     */
    private boolean empty;
    private boolean loading;

    protected final TabLayout getTabLayout() {
        return tabLayout;
    }

    protected final ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_viewpager, container, false);
        // The cast requires the host to be an AppCompatActivity, whose action bar is replaced by
        // this toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        toolbar = viewGroup.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        scrollFlags = ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).getScrollFlags();

        tabLayout = viewGroup.findViewById(R.id.tabs);
        viewPager = viewGroup.findViewById(R.id.pager);

        progressContainer = viewGroup.findViewById(R.id.progress_container);
        emptyText = viewGroup.findViewById(R.id.empty_text);
        emptyTextContainer = viewGroup.findViewById(R.id.empty_text_container);

        return viewGroup;
    }

    protected final void setEmptyText(String text) {
        emptyText.setText(text);
    }

    protected void showEmptyState(boolean isEmpty) {
        if (empty != isEmpty) {
            empty = isEmpty;
            updateContentVisibility(!isEmpty);
            emptyTextContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    protected final void showLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            // Content appears only when the fragment is neither loading nor empty; for example,
            // finishing a load while empty leaves the pager hidden and the empty message showing.
            updateContentVisibility(!isLoading && !empty);
            progressContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateContentVisibility(boolean show) {
        Context context = getContext();
        // Skips the update once the fragment is detached, since the TV-mode preference needs a
        // context.
        if (context == null) {
            return;
        }

        int visibility = show ? View.VISIBLE : View.GONE;
        viewPager.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(
                show && viewPager.isInTouchMode() && !AppPreferences.getInstance(context).isTvMode()
                    ? scrollFlags : 0);
    }

}
