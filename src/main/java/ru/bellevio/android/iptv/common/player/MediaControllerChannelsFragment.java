/*
 * Manages the player's sliding side panels: a categories list, a channel list held in a
 * replaceable ChannelsFragment, and a schedule fragment. The activity-scoped
 * ProgramViewModel.liveData is the shared switch: a non-null window means the schedule is shown.
 * TvgObserver shows or hides the schedule fragment when that value changes, and clearProgram
 * resets it. Loader 7 feeds page lists into liveChannels, which the categories selector reads
 * through getPages. updateLayout sizes the views and rebuilds slidingController. It first runs in
 * onViewStateRestored, so the panel, key and background methods that use slidingController need
 * that step done.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;

import java.util.Collections;
import java.util.List;

import ru.bellevio.android.iptv.common.CategoriesSelectorFragment;
import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.ChannelsRecyclerFragment;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.PageListCallbacks;
import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.player.channels.ChannelsFragment;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.slide.SlideController;
import ru.bellevio.android.iptv.common.player.slide.SlideControllerPair;
import ru.bellevio.android.iptv.common.player.tvg.PlayerScheduleFragment;
import ru.bellevio.android.iptv.common.tvg.ProgramViewModel;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;
import ru.bellevio.android.iptv.common.util.ScreenUtils;
import ru.bellevio.android.iptv.common.util.ViewUtils;

public class MediaControllerChannelsFragment extends Fragment
        implements ChannelsRecyclerFragment.ChannelsListener, CategoriesSelectorFragment.CategoriesHost, PlayerScheduleFragment.Host {

    private View channelListLayout;

    private DeferredDialogManager dialogManager;

    /**
     * Shared with the activity. Throughout this class, a non-null liveData value means the
     * schedule is shown (player mode).
     */
    private ProgramViewModel tvgViewModel;

    /**
     * Replaced by each updateLayout call, so panel references taken before a relayout point at the
     * old pair.
     */
    SlideControllerPair slidingController;

    private TextView categoriesTitle;
    View channelsAndCategories;
    private View channelsLayout;

    private ChannelsFragment channelsFragment;
    private PlayerScheduleFragment scheduleFragment;
    private PanelHiddenListener hiddenListener;
    private CategoriesSelectorFragment categoriesFragment;
    private View progressContainer;
    private View categoriesList;
    private View categoriesButton;

    /**
     * Page list from the loader callbacks, exposed through getPages. A reset sets it to an empty
     * list.
     */
    private final MutableLiveData liveChannels = new MutableLiveData();
    private final TvgObserver tvgObserver = new TvgObserver();

    private final ChannelsLoaderCallbacks loaderCallbacks = new ChannelsLoaderCallbacks();

    /**
     * Screen size may have changed, so widths are recomputed first. With a schedule shown, a
     * tablet keeps the channel panel and lists beside it, while a phone hides the lists so the
     * schedule gets the width. This is the same choice TvgObserver makes when the schedule
     * appears.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        relayout();

        boolean showSchedule = tvgViewModel.liveData.getValue() != null;
        if (showSchedule) {
            if (ScreenUtils.isTablet(requireContext()))  {
                slidingController.getChannelPanel().showImmediately();
                channelsAndCategories.setVisibility(View.VISIBLE);
            } else {
                channelsAndCategories.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Worked widths, with categories 200 and channels 300: the panels take 500. On a 1920-wide
     * tablet the schedule area gets 1920 − 300 = 1620, and the sliding layout gets 500 + 1620 =
     * 2120. On a 1080-wide phone the schedule area gets 1080, and the sliding layout gets 1080
     * with a schedule shown, otherwise 500. Returns early with no view or activity, leaving
     * slidingController as it was.
     */
    private void updateLayout(Bundle savedInstanceState) {

        View view = getView();
        if (view == null) return;

        Resources resources = getResources();

        int categoriesWidth = (int) resources.getDimension(R.dimen.categories_fragment_width);
        int channelsWidth = (int) resources.getDimension(R.dimen.channels_fragment_width);

        setViewWidth(categoriesFragment.getView(), categoriesWidth);
        setViewWidth(channelListLayout, channelsWidth);

        int panelsWidth = categoriesWidth + channelsWidth;
        setViewWidth(channelsAndCategories, panelsWidth);

        Activity activity = getActivity();
        if (activity == null) return;

        Display d = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int screenWidth = size.x;

        boolean showSchedule = tvgViewModel.liveData.getValue() != null;
        boolean isTablet = ScreenUtils.isTablet(activity);
        int contentWidth = isTablet ? screenWidth - channelsWidth : screenWidth;
        int fullContentWidth = panelsWidth;
        if (isTablet) {
            fullContentWidth += contentWidth;
        } else if (showSchedule) {
            fullContentWidth = contentWidth;
        }

        setViewWidth(view.findViewById(R.id.tvg_container), contentWidth);
        setViewWidth(channelsLayout, fullContentWidth);

        // The categories button height follows the theme's actionBarSize, or 0 if the attribute is
        // missing. The TypedArray is recycled after the read.
        TypedArray actionBarSizeTypedArray = activity.obtainStyledAttributes(new int[] {
                R.attr.actionBarSize });
        int actionBarHeight = actionBarSizeTypedArray.getDimensionPixelSize(0, 0);
        actionBarSizeTypedArray.recycle();
        ViewGroup.LayoutParams layoutParams = categoriesButton.getLayoutParams();
        layoutParams.height = actionBarHeight;
        categoriesButton.setLayoutParams(layoutParams);

        // The saved state restores panel positions. The last argument is true only for a phone
        // with a schedule shown.
        slidingController = new SlideControllerPair(channelsLayout, screenWidth, fullContentWidth,
                channelsWidth, categoriesWidth, 300, savedInstanceState,
                showSchedule && !isTablet);

        Runnable channelPanelClose = new ChannelsFragmentRunnable(this);
        SlideController channelPanel = slidingController.getChannelPanel();
        channelPanel.setOnOpen(new ChannelsReloadRunnable(this));
        channelPanel.setOnClose(channelPanelClose);

        ChannelsRefreshRunnable categoryPanelClose = new ChannelsRefreshRunnable(this);
        SlideController categoryPanel = slidingController.getCategoryPanel();
        categoryPanel.setOnOpen(() -> {
            clearProgram(false);

            categoriesList.setVisibility(View.VISIBLE);
        });
        categoryPanel.setOnClose(categoryPanelClose);

        // Close actions are run by hand for panels that start closed, so the lists and visibility
        // match the restored state even though no closing slide took place.
        if (categoryPanel.isClosed()) {
            categoryPanelClose.run();
        }

        if (channelPanel.isClosed()) {
            channelPanelClose.run();
        }
    }

    /**
     * Snapshots the current panel positions through onSaveInstanceState into a fresh Bundle and
     * rebuilds the layout from it, so widths change while panels keep their places.
     * slidingController must already exist.
     */
    void relayout() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);

        updateLayout(bundle);
    }

    /**
     * The new list takes the old one's initial position, and this is removed from the old list's
     * listeners, so only the shown list reports selections. The replace is committed
     * asynchronously, while the listener is added at once.
     */
    private void showChannelsFragment(ChannelsFragment f) {

        ChannelsFragment old = channelsFragment;
        if (old != null) {
            old.removeListener(this);
            f.setInitialPosition(channelsFragment.getInitialPosition());
        }

        channelsFragment = f;

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.channel_list, f)
                .commit();

        f.addListener(this);
    }

    /**
     * Three looks. With a schedule shown, the whole fragment gets the panel color. With the
     * channel panel open or opening, the list gets the left gradient and the categories get the
     * panel color. Otherwise there are no backgrounds.
     */
    void updateBackgrounds() {
        View view = getView();
        if (view == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean playerMode = tvgViewModel.liveData.getValue() != null;
        if (playerMode) {
            view.setBackgroundResource(R.color.floating_panel_background);

            channelListLayout.setBackground(null);
            categoriesList.setBackground(null);
        } else {
            boolean channelsOpen = slidingController.getChannelPanel().isOpenOrOpening();
            if (channelsOpen) {
                channelListLayout.setBackgroundResource(R.drawable.gradient_left);
                categoriesList.setBackgroundResource(R.color.floating_panel_background);
                view.setBackground(null);
            } else {
                view.setBackgroundResource(0);
                channelListLayout.setBackground(null);
                categoriesList.setBackground(null);
            }

        }
    }

    /**
     * Skips null, which covers a child fragment that has no view.
     */
    private void setViewWidth(View view, int width) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public boolean isChannelListHidden() {
        return slidingController.getChannelPanel().isClosed();
    }

    /**
     * Does nothing when not added. The list becomes INVISIBLE, so it keeps its layout space;
     * nested fragments are told through onHiddenChanged, and then the host listener.
     */
    public void hidePanel() {
        if (!isAdded()) {
            return;
        }

        channelListLayout.setVisibility(View.INVISIBLE);
        updateBackgrounds();
        onHiddenChanged(true);

        hiddenListener.onHidden();
    }

    /**
     * Backgrounds and nested fragments are updated before the list becomes visible again.
     */
    public void showPanel() {
        if (!isAdded()) {
            return;
        }

        updateBackgrounds();
        onHiddenChanged(false);

        channelListLayout.setVisibility(View.VISIBLE);
    }

    public void hideCategoriesList() {
        categoriesList.setVisibility(View.INVISIBLE);
    }

    /**
     * hiddenListener is the parent fragment, or the hosting context when there is no parent. The
     * cast throws ClassCastException if that host does not implement PanelHiddenListener. This
     * fragment is registered as the CategoriesHost for its scope until onDetach removes it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        hiddenListener = (PanelHiddenListener) (parentFragment == null ?
                getContext() : parentFragment);

        ScopedObjectRegistry.putForFragment(this, CategoriesSelectorFragment.CategoriesHost.class, this);

        dialogManager = new DeferredDialogManager(requireActivity().getSupportFragmentManager());
    }

    @Override
    public void onDetach() {
        ScopedObjectRegistry.removeForFragment(this, this);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_controller_channels, container, false);

        categoriesTitle = view.findViewById(R.id.categories_title);

        // Each new view starts with a fresh ChannelsFragment. showChannelsFragment carries over
        // the previous list's initial position.
        showChannelsFragment(new ChannelsFragment());

        return view;
    }

    @Override
    public void onDestroy() {
        // Unhooks this from the current list and drops the schedule observer.
        channelsFragment.removeListener(this);
        tvgViewModel.liveData.removeObserver(tvgObserver);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Loader 7 is dropped with the view and restarted in onViewStateRestored, so it does not
        // deliver pages while there is no view.
        LoaderManager.getInstance(getActivity()).destroyLoader(7);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        IptvUtils.propagateHidden(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        dialogManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogManager.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);

        slidingController.saveState(bundle);
    }

    /**
     * Only finds views and child fragments and starts observing. Sizes and slidingController come
     * later, in onViewStateRestored.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressContainer = view.findViewById(R.id.progress_container);
        channelsLayout = view.findViewById(R.id.channels_layout);
        channelListLayout = view.findViewById(R.id.channel_list_layout);
        channelsAndCategories = view.findViewById(R.id.channels_and_categories);

        FragmentManager fm = getChildFragmentManager();
        scheduleFragment = (PlayerScheduleFragment) fm.findFragmentById(R.id.tvg_container);
        tvgViewModel = ViewModelProviders.of(requireActivity()).get(ProgramViewModel.class);

        tvgViewModel.liveData.observe(getViewLifecycleOwner(), tvgObserver);

        categoriesList = view.findViewById(R.id.categories_list);
        categoriesList.setBackgroundResource(R.color.floating_panel_background);

        categoriesFragment = ((CategoriesSelectorFragment) fm.findFragmentById(R.id.categories_list));

        categoriesButton = view.findViewById(R.id.categories_button);
        ViewUtils.setSelectableBackground(categoriesButton);
        categoriesButton.setOnClickListener(new ChannelsClickListener(this));
    }

    /**
     * Builds the layout from the saved state, closes any panel left open, and clears a leftover
     * schedule window without opening the list. Then it starts or restarts the page loader.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        updateLayout(savedInstanceState);

        slidingController.closeOpenPanel();

        clearProgram(false);

        if (getActivity() != null) {
            LoaderManager.getInstance(getActivity()).restartLoader(7, null, loaderCallbacks);
        }
    }

    public void hideChannelsSlide() {
        slidingController.closeOpenPanelAnimated();
    }

    public void restoreSlide() {
        slidingController.closeOpenPanel();
    }

    /**
     * Returns whether a schedule window was set. Setting null makes TvgObserver hide the schedule,
     * and channelId -1 marks no channel. With allowOpenPanel, the window's channel is focused in
     * the list, the layout is rebuilt for the schedule-less widths and the channel panel is
     * opened.
     */
    public boolean clearProgram(boolean allowOpenPanel) {
        ProgramViewModel.ProgramWindow pw = tvgViewModel.liveData.getValue();
        boolean result = tvgViewModel.liveData.getValue() != null;
        tvgViewModel.liveData.setValue(null);
        tvgViewModel.channelId = -1L;

        if (result && pw != null && allowOpenPanel) {
            channelsFragment.getAdapter().focusItem(pw.channelId);
            relayout();
            slidingController.getChannelPanel().open();
        }

        return result;
    }

    /**
     * Returns true when the key was consumed. A visible schedule gets every key, and with the
     * channel list closed nothing is consumed. Left opens a closed category panel; if that panel
     * is open or opening, it returns false so focus can move on. Right from the channel list
     * closes an open category panel and returns whether the list has a focused selection; from
     * elsewhere it acts as Left does. Any other key returns false.
     */
    public boolean handleKeyEvent(int keyCode) {
        if (!scheduleFragment.isHidden()) {
            return scheduleFragment.handleKeyCode(keyCode);
        }

        if (isChannelListHidden()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isCategoriesShown()) {
                    return false;
                } else {
                    if (slidingController.getCategoryPanel().isClosed()) {
                        slidingController.openPanel();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                View field = channelsFragment.getView();
                if (field != null && field.hasFocus()) {
                    SlideController controller = slidingController.getCategoryPanel();
                    if (controller.isOpenOrOpening()) {
                        slidingController.closeOpenPanel();
                    }

                    return channelsFragment.getAdapter().hasFocusedSelection();
                } else if (isCategoriesShown()) {
                    return false;
                } else if (slidingController.getCategoryPanel().isClosed()) {
                    slidingController.openPanel();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    ChannelsFragment getChannelsFragment() {
        return channelsFragment;
    }

    @Override
    public void onChannelSelected(PlayCommand channel) {
        // Clears any schedule and hides both panels at once, without sliding. It relayouts before
        // asking the activity, cast to VideoActivity, to play.
        clearProgram(false);

        slidingController.getCategoryPanel().hideImmediately();
        slidingController.getChannelPanel().hideImmediately();
        relayout();

        VideoActivity activity = (VideoActivity) getActivity();
        if (activity != null) {
            activity.playChannel(channel);
        }
    }

    @Override
    public void onPageUpdated(PageSpec page) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        categoriesTitle.setText(page.getPage().getTitle(context));
    }

    @Override
    public void onPageSelected(PageSpec page) {
        ChannelPlayer activity = (ChannelPlayer) getActivity();
        if (activity == null) {
            return;
        }

        // A new ChannelsFragment is made only when the page differs from the shown one, so picking
        // the same category keeps the list and its position.
        if (channelsFragment == null || !page.getPage().equals(channelsFragment.getPage())) {
            ChannelsFragment newChannelsFragment = new ChannelsFragment();
            newChannelsFragment.setPlaylistArguments(activity.getPlaylistId(), page.getPage(), false);

            showChannelsFragment(newChannelsFragment);
        }

        Context context = getContext();
        if (context != null) {
            categoriesTitle.setText(page.getPage().getTitle(context));
        }

        if (slidingController.getCategoryPanel().isOpenOrOpening()) {
            slidingController.closeOpenPanel();
        }
    }

    @Override
    public void onDataLoading() {
        // Loading shows the progress view, and both load end and reset hide it.
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoaded() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDataReset() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public LiveData getPages() {
        return liveChannels;
    }

    @Override
    public boolean isEditingEnabled() {
        return false;
    }

    @Override
    public boolean isPlayerMode() {
        return true;
    }

    public boolean isCategoriesShown() {
        return slidingController.getCategoryPanel().isOpenOrOpening();
    }

    @Override
    public void onFocusLeft() {
        // Leaving the schedule clears it and reopens the channel list on the channel that schedule
        // belonged to.
        clearProgram(true);
    }

    /**
     * The window's readers take startTime as the playlist id and endTime (and channelId) as the
     * channel's row id: the schedule's loader, the list's selection and focusItem.
     */
    public void setCurrentProgram(long playlistId, long channelId, int position, String title) {
        ProgramViewModel vm = tvgViewModel;
        ProgramViewModel.ProgramWindow pw = new ProgramViewModel.ProgramWindow();
        pw.channelId = channelId;
        pw.startTime = playlistId;
        pw.endTime = channelId;
        pw.title = title;
        // Setting a non-null window is what shows the schedule, through TvgObserver.
        vm.liveData.setValue(pw);
    }

    public void onCategoriesButtonClick(View view) {
        if (isCategoriesShown()) {
            slidingController.closeOpenPanel();
        } else {
            slidingController.openPanel();
        }
    }

    public void expandPanel() {
        slidingController.openPanel();
    }

    public boolean isNavigable() {
        // The panel can take focus while the channel list is open or the schedule is visible.
        return !isChannelListHidden() || !scheduleFragment.isHidden();
    }

    public interface PanelHiddenListener {
        void onHidden();
    }

    /**
     * Acts only on a change of schedule visibility. A null window with the schedule already
     * hidden, or a window with it already shown, returns without a transaction. Showing the
     * schedule on a tablet hides the category panel and keeps the channel list beside it. On a
     * phone, it hides the lists and relayouts for a full-width schedule. The follow-up runnable
     * runs once the transaction commits.
     */
    class TvgObserver implements Observer {
        final MediaControllerChannelsFragment outer = MediaControllerChannelsFragment.this;
        TvgObserver() {}

        @Override
        public void onChanged(@Nullable Object t) {
            ProgramViewModel.ProgramWindow pw = (ProgramViewModel.ProgramWindow) t;

            Context context = getContext();
            if (context == null) {
                return;
            }

            FragmentTransaction fragmentTransaction;
            Runnable r;
            if (pw == null) {
                if (!scheduleFragment.isHidden()) {
                    fragmentTransaction = getChildFragmentManager()
                            .beginTransaction()
                            .hide(scheduleFragment);
                } else {
                    return;
                }

                r = new ScheduleHiddenRunnable(this, context);
            } else {
                if (scheduleFragment.isHidden()) {
                    fragmentTransaction = getChildFragmentManager()
                            .beginTransaction();

                    if (ScreenUtils.isTablet(context)) {
                        SlideController categoryPanel = slidingController.getCategoryPanel();
                        if (categoryPanel.isOpenOrOpening()) {
                            categoryPanel.hideImmediately();
                        }
                        channelsAndCategories.setVisibility(View.VISIBLE);

                        SlideController channelPanel = slidingController.getChannelPanel();
                        if (channelPanel.isClosed()) {
                            channelPanel.showImmediately();
                        }
                    } else {
                        channelsAndCategories.setVisibility(View.GONE);
                        relayout();
                    }

                    fragmentTransaction = fragmentTransaction.show(scheduleFragment);
                } else {
                    return;
                }

                r = new ChannelsViewUpdater(this, context);
            }

            fragmentTransaction.runOnCommit(r).commit();
        }
    }

    /**
     * getPlaylistId casts the activity to ChannelPlayer, so the loader relies on the host
     * implementing it. Loaded pages go to liveChannels. A reset publishes an empty list, so the
     * categories list empties instead of keeping the old pages.
     */
    private class ChannelsLoaderCallbacks extends PageListCallbacks {
        ChannelsLoaderCallbacks() {
            super(true);
        }

        @Override
        protected Context getLoaderContext() {
            return getActivity();
        }

        @Override
        protected long getPlaylistId() {
            return ((ChannelPlayer) getActivity()).getPlaylistId();
        }

        @Override
        protected void onPagesLoaded(List result) {
            liveChannels.setValue(result);
        }

        @Override
        protected void onPagesReset() {
            liveChannels.setValue(Collections.emptyList());
        }
    }

}
