/*
 * Shows a channel's schedule in two lists, days on one side and the chosen day's programs on the
 * other, and lets the user open a program's details or play it. ScheduleObserver watches the
 * activity-scoped ProgramViewModel. Each new window restarts a loader whose callbacks build a
 * ProgramCursor and hand it to DaysAdapter.setSchedule, which creates one ProgramAdapter per day.
 * All ProgramAdapters share that one cursor, so each read first moves it to the needed row. While
 * the fragment is resumed, a background tick every 10 seconds refreshes startTime and playbackTime
 * on the UI thread and rebinds the program lists, so progress bars follow the clock.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import OnlineTV.iptv.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import epg.cache.EpgCache;
import epg.cache.ProgramCursor;

import epg.cache.Program;

import java.text.DateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceConnector;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.tvg.ChannelData;
import ru.bellevio.android.iptv.common.tvg.ProgramDetails;
import ru.bellevio.android.iptv.common.tvg.ProgramDetailsFragment;
import ru.bellevio.android.iptv.common.tvg.ProgramListLoader;
import ru.bellevio.android.iptv.common.tvg.ProgramViewModel;
import ru.bellevio.android.iptv.common.util.TintUtils;
import ru.bellevio.android.iptv.common.widget.recycler.DividerItemDecoration;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedLinearLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerScroller;

public class PlayerScheduleFragment extends Fragment implements ProgramDetailsFragment.PlayCallback {
    private static final String TAG = PlayerScheduleFragment.class.getSimpleName();
    private RecyclerView daysView;
    private String channelName;
    private ChannelData channel;
    /**
     * Parent fragment or activity, set in onAttach and cleared in onDetach; it receives play
     * requests and the signal that focus left the day list.
     */
    private Host host;
    private View progressContainer;
    /**
     * Wall-clock time of the last refresh. It is the now used for program progress bars and, for a
     * channel other than the playing one, for finding the current program.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Time in the schedule that the player is at, from currentPlaybackTime. It picks the default
     * day and, for the playing channel, the current program.
     */
    private long playbackTime = System.currentTimeMillis();
    /**
     * Single background thread for the refresh tick. It is shut down in onDestroy and never
     * restarted, so startRefresh must not run after that, because a shut-down executor rejects new
     * tasks.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null while a tick is scheduled. onPause, cancelRefresh and the loader's reset paths
     * cancel it and set it back to null.
     */
    private ScheduledFuture refreshTask = null;
    private DaysAdapter daysAdapter;
    private ListChannelsAdapter pageOptions;
    /**
     * Scoped to the activity. Its channelId field holds the noon timestamp of the selected day
     * here, and setSchedule, selectDay and the day binding read or write it.
     */
    ProgramViewModel scheduleModel;
    RecyclerView programsView;

    public interface Host {
        void onChannelSelected(PlayCommand playCommand);

        void onFocusLeft();
    }

    /**
     * Does nothing when a tick is already scheduled, so the calls from onResume and onDataLoaded
     * never stack two tasks. The first tick runs at once, and each next one runs 10 seconds after
     * the previous one finishes.
     */
    private void startRefresh() {
        if (this.refreshTask != null) {
            return;
        }
        this.refreshTask = this.scheduler.scheduleWithFixedDelay(new TickRunnable(this), 0L, 10L, TimeUnit.SECONDS);
    }

    /**
     * Maps the player's position to a time on the schedule. With parental control the position is
     * added to the current program's start, or to 0 when there is none. Otherwise it is added to
     * the catch-up options' position time. Example: position 60000 and position time 1000000 give
     * 1060000. It falls back to the wall clock when there is no service, when the position is -1,
     * or when there is no holder or no catch-up options.
     */
    private long currentPlaybackTime() {
        long time;
        PlaybackService service = PlaybackServiceConnector.getService();
        if (service == null) {
            return System.currentTimeMillis();
        }
        long position = service.requirePlayer().getPlaybackPosition().getPosition();
        if (position == -1) {
            return System.currentTimeMillis();
        }
        CurrentProgramHolder holder = (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
        if (holder == null) {
            return System.currentTimeMillis();
        }
        CatchupOptions catchupOptions = holder.getCatchupOptions();
        if (catchupOptions == null) {
            return System.currentTimeMillis();
        }
        if (service.getCurrentCommand().getChannelOptions().isParentalControl()) {
            Program current = holder.getCurrentProgram().getCurrent();
            time = position + ((current != null ? current.getStartTime() : 0L));
        }
        else {
            time = position + catchupOptions.getPositionTime();
        }
        return time;
    }

    static void setProgressVisible(PlayerScheduleFragment playerScheduleFragment, boolean visible) {
        View view = playerScheduleFragment.progressContainer;
        int visibility = visible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }

    static void cancelRefresh(PlayerScheduleFragment playerScheduleFragment) {
        ScheduledFuture scheduledFuture = playerScheduleFragment.refreshTask;
        if (scheduledFuture != null) {
            // cancel(false) lets a tick that is already running finish; that tick only posts a
            // refresh to the UI thread.
            scheduledFuture.cancel(false);
            playerScheduleFragment.refreshTask = null;
        }
    }

    static boolean isSameChannel(PlayerScheduleFragment playerScheduleFragment) {
        PlayCommand playCommand = App.getInstance().getCurrentChannel();
        // True only when a channel is playing and its id equals the id of the channel whose
        // schedule is loaded. channel is set in onDataLoaded, so this needs a loaded schedule.
        long id = playCommand != null && playerScheduleFragment.channel.getSource().getChannelId() == playCommand.getChannelOptions().getChannelId() ? 1L : -1L;
        return id != -1;
    }

    /**
     * Key code 21 is consumed only while the day list holds focus, and the host is then told that
     * focus left. Codes 166 and 167 are always consumed, and any other key is left to the caller.
     */
    public boolean handleKeyCode(int i) {
        if (i != 21) {
            if (i == 166 || i == 167) {
                return true;
            }
            return false;
        }
        if (daysView != null) {
            if (daysView.hasFocus()) {
                host.onFocusLeft();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread from RefreshRunnable. Both times are updated before the rebind because
     * ProgramAdapter binding and indexOfNow read them. Only the program adapters are notified, so
     * day titles are not rebound.
     */
    public void refreshPlayback() {
        this.startTime = System.currentTimeMillis();
        this.playbackTime = currentPlaybackTime();
        this.daysAdapter.refreshAll();
    }

    @Override // ru.bellevio.android.iptv.common.tvg.ProgramDetailsFragment.PlayCallback
    public void onPlay(PlayCommand playCommand) {
        this.host.onChannelSelected(playCommand);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // A parent fragment takes precedence over the activity. Whichever is chosen must implement
        // Host, or this cast throws ClassCastException.
        this.host = (Host) (parentFragment != null ? parentFragment : context);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity requireActivity = requireActivity();
        // The view model comes from the activity, so the selected day stored in it survives this
        // fragment being recreated.
        this.scheduleModel = new ViewModelProvider(requireActivity).get(ProgramViewModel.class);
        this.scheduleModel.liveData.observe(this, new ScheduleObserver());
        // pageOptions is handed to each loader restart in ScheduleObserver.
        this.pageOptions = new ListChannelsAdapter(getContext(), true, Page.categories(), true);
    }

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Context requireContext = requireContext();
        View inflate = layoutInflater.inflate(R.layout.fragment_player_schedule, viewGroup, false);
        this.daysView = (RecyclerView) inflate.findViewById(R.id.days);
        this.daysView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.daysView.setLayoutManager(new ImprovedLinearLayoutManager(requireContext));
        this.daysView.addItemDecoration(new DividerItemDecoration(requireContext, LinearLayoutManager.VERTICAL));
        // daysView must be assigned before this, since the DaysAdapter constructor builds its
        // RecyclerScroller from it. The adapter must also exist before the programs list takes its
        // scroll listener below.
        this.daysAdapter = new DaysAdapter();
        this.daysView.setAdapter(this.daysAdapter);
        this.programsView = (RecyclerView) inflate.findViewById(R.id.programs);
        this.programsView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.programsView.setLayoutManager(new ImprovedLinearLayoutManager(requireContext));
        this.programsView.addItemDecoration(new DividerItemDecoration(requireContext, LinearLayoutManager.VERTICAL));
        // The days adapter watches the program list's scrolling so it knows when a scroll has
        // settled.
        this.programsView.addOnScrollListener(this.daysAdapter.scrollListener);
        this.progressContainer = inflate.findViewById(R.id.progress_container);
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        this.host = null;
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        this.scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // The tick only runs while the fragment is resumed; onResume starts it again.
        if (this.refreshTask != null) {
            this.refreshTask.cancel(false);
            this.refreshTask = null;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        startRefresh();
    }

    /**
     * Adapter for the day list. It owns the ProgramAdapter array built by setSchedule and puts the
     * chosen adapter on programsView when a day is selected. attachedProgramsView marks that the
     * current program list was already scrolled to now. scrolledByUser keeps
     * onPageScrollStateChanged from doing that scroll more than once until a scroll settles.
     */
    class DaysAdapter extends RecyclerView.Adapter implements ViewPager.OnPageChangeListener {
        RecyclerView attachedProgramsView;
        View selectedView;
        /**
         * Set once per schedule, so only the first automatically selected day takes focus.
         */
        private boolean focusRequested;
        private boolean scrolledByUser;
        private final LayoutInflater inflater;
        /**
         * Last SelectDayRunnable posted by onBindViewHolder; setSchedule removes it from the
         * view's queue.
         */
        private Runnable pendingScroll;
        private final RecyclerScroller snapHelper;
        private ProgramAdapter[] programAdapters = new ProgramAdapter[0];

        
        /**
         * On state 0, which RecyclerView uses for idle, the list counts as scrolled, so
         * scrollToNow will not move it again. scrolledByUser is also reset, so the next page-state
         * change may scroll once more.
         */
        private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int i) {
                if (i != 0) {
                    return;
                }
                DaysAdapter.this.attachedProgramsView = recyclerView;
                DaysAdapter.this.scrolledByUser = false;
            }
        };

        void refreshAll() {
            for (ProgramAdapter programAdapter : this.programAdapters) {
                if (programAdapter != null) {
                    programAdapter.notifyDataSetChanged();
                }
            }
        }

        DaysAdapter() {
            this.snapHelper = new RecyclerScroller(daysView);
            this.inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Rebuilds the day list from a cursor, or empties it for null. The remembered day is the
         * value in scheduleModel.channelId; when that is -1, it is first set to the noon of the
         * day holding playbackTime. If no day's dayStart matches the stored value, it is reset the
         * same way and matched again, so a day missing from this schedule falls back to the
         * playback day. When a match exists, the day list scrolls to it, and the row itself is
         * selected later, when it is bound.
         */
        public void setSchedule(Context context, @Nullable ProgramCursor schedule) {
            this.focusRequested = false;
            this.selectedView = null;
            // The old day's adapter is detached because its cursor is being replaced. selectedView
            // was just cleared, so the next selectDay attaches a new adapter.
            programsView.setAdapter(null);
            int i = -1;
            this.programAdapters = new ProgramAdapter[schedule != null ? schedule.dayCount() : 0];
            if (schedule != null) {
                if (scheduleModel.channelId == -1) {
                    PlayerScheduleFragment fragment = PlayerScheduleFragment.this;
                    fragment.scheduleModel.channelId = schedule.noonOfDay(schedule.dayIndexOf(fragment.playbackTime));
                }
                StringBuilder sb = new StringBuilder(50);
                Formatter formatter = new Formatter(sb, Locale.getDefault());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                for (int i2 = 0; i2 < this.programAdapters.length; i2++) {
                    this.programAdapters[i2] = new ProgramAdapter(context, i2, schedule, formatter, timeFormat);
                    if (this.programAdapters[i2].dayStart == scheduleModel.channelId) {
                        i = i2;
                    }
                    // The Formatter writes into sb, and each title is read through its toString.
                    // Clearing sb keeps the next day's title from being appended to this one.
                    sb.setLength(0);
                }
                if (i == -1) {
                    PlayerScheduleFragment fragment = PlayerScheduleFragment.this;
                    fragment.scheduleModel.channelId = schedule.noonOfDay(schedule.dayIndexOf(fragment.playbackTime));
                    for (int i3 = 0; i3 < this.programAdapters.length; i3++) {
                        if (this.programAdapters[i3].dayStart == scheduleModel.channelId) {
                            i = i3;
                        }
                    }
                }
            }
            notifyDataSetChanged();
            if (i != -1) {
                this.snapHelper.scrollToPosition(i, true, true, false);
            }
            View view = PlayerScheduleFragment.this.getView();
            if (view != null) {
                // Removes a select-day runnable posted during an earlier bind, so a row holder
                // from the previous schedule is not clicked after the data changed.
                view.removeCallbacks(this.pendingScroll);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return this.programAdapters.length;
        }

        /**
         * Requests focus only on the first call after setSchedule, then runs the row's click
         * listener, which selects the day.
         */
        public void onDayClicked(DayViewHolder dayViewHolder) {
            if (!this.focusRequested) {
                this.focusRequested = true;
                dayViewHolder.itemView.requestFocus();
            }
            dayViewHolder.clickListener.onClick(dayViewHolder.itemView);
        }

        // Shows the programs of the clicked day and remembers it as the selected one.
        void selectDay(ProgramAdapter programAdapter, View view) {
            // Clicking the already selected row only marks it selected again. A new row swaps the
            // program adapter and clears attachedProgramsView, so scrollToNow moves the list to
            // the current program. It also unmarks the old row and stores the day's noon in
            // scheduleModel.channelId.
            if (this.selectedView != view) {
                this.attachedProgramsView = null;
                programsView.setAdapter(programAdapter);
                programsView.setVisibility(View.VISIBLE);
                scrollToNow(programsView);
                if (this.selectedView != null) {
                    this.selectedView.setSelected(false);
                }
                this.selectedView = view;
                scheduleModel.channelId = programAdapter.dayStart;
            }
            view.setSelected(true);
        }

        /**
         * Scrolls the list so the current program is at the top, at most once per attached
         * adapter. It returns when there is no adapter, when attachedProgramsView is already set,
         * or when the current program is the first row, since index 0 needs no scroll.
         */
        void scrollToNow(RecyclerView recyclerView) {
            ProgramAdapter programAdapter;
            int indexOfNow;
            if ((programAdapter = (ProgramAdapter) recyclerView.getAdapter()) == null || this.attachedProgramsView != null || (indexOfNow = programAdapter.indexOfNow()) <= 0) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(indexOfNow, 0);
            }
            this.attachedProgramsView = recyclerView;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            DayViewHolder dayViewHolder = (DayViewHolder) viewHolder;
            dayViewHolder.programAdapter = this.programAdapters[i];
            dayViewHolder.titleView.setText(dayViewHolder.programAdapter.getTitle());
            dayViewHolder.clickListener = new DayClickListener(this, dayViewHolder.programAdapter);
            // The stored day is selected through a posted runnable, so the click runs after the
            // current layout pass. Other rows are unselected because holders are reused between
            // days.
            if (dayViewHolder.programAdapter.dayStart == scheduleModel.channelId) {
                View view = PlayerScheduleFragment.this.getView();
                if (view != null) {
                    this.pendingScroll = new SelectDayRunnable(this, dayViewHolder);
                    view.post(this.pendingScroll);
                    return;
                }
                return;
            }
            dayViewHolder.itemView.setSelected(false);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View inflate = this.inflater.inflate(R.layout.item_player_schedule_day, viewGroup, false);
            TintUtils.setSelectableBackground(inflate);
            return new DayViewHolder(inflate);
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageSelected(int i) {
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrollStateChanged(int i) {
            if (this.scrolledByUser) {
                return;
            }
            scrollToNow(programsView);
            this.scrolledByUser = true;
        }
    }

    static class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        View.OnClickListener clickListener;
        public ProgramAdapter programAdapter;

        DayViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // clickListener is assigned in DaysAdapter.onBindViewHolder, and the row forwards its
            // clicks to it.
            this.clickListener.onClick(view);
        }
    }

    class ProgramAdapter extends RecyclerView.Adapter {
        /**
         * Noon timestamp of this adapter's day, compared against scheduleModel.channelId to find
         * the selected day.
         */
        final long dayStart;
        private final int firstIndex;
        private final int endIndex;
        private final ProgramCursor schedule;
        private final String dayTitle;
        private final DateFormat timeFormat;
        private final LayoutInflater inflater;

        /**
         * Covers the day's rows in the shared cursor, from the first index of this day up to, but
         * not including, the first index of the next day. Example: firstIndexOfDay 40 for this day
         * and 58 for the next gives 18 programs.
         */
        ProgramAdapter(Context context, int day, ProgramCursor schedule, Formatter formatter, DateFormat timeFormat) {
            this.schedule = schedule;
            this.dayStart = schedule.noonOfDay(day);
            this.dayTitle = DateUtils.formatDateRange(context, formatter, this.dayStart, schedule.noonOfDay(day), 98322).toString();
            this.timeFormat = timeFormat;
            this.firstIndex = schedule.firstIndexOfDay(day);
            this.endIndex = schedule.firstIndexOfDay(day + 1);
            this.inflater = LayoutInflater.from(context);
            super.setHasStableIds(true);
        }

        /**
         * Returns the offset, within this day, of the program at the reference time: playbackTime
         * for the playing channel, startTime otherwise. A time before the day's first start or
         * after its last end gives 0. Example: firstIndex 40 and floorIndex 43 give 3, and a
         * negative floorIndex is treated as firstIndex and gives 0.
         */
        int indexOfNow() {
            long time;
            if (PlayerScheduleFragment.isSameChannel(PlayerScheduleFragment.this)) {
                time = playbackTime;
            } else {
                time = startTime;
            }
            int pos = 0;
            this.schedule.moveTo(this.firstIndex);
            if (time >= this.schedule.getStartTime()) {
                this.schedule.moveTo(this.endIndex - 1);
                if (time <= this.schedule.getEndTime()) {
                    int i = this.schedule.floorIndex(time, this.firstIndex, this.endIndex);
                    if (i < 0) {
                        i = this.firstIndex;
                    }
                    int i2 = i - this.firstIndex;
                    if (i2 >= 0) {
                        pos = i2;
                    }
                }
            }
            return pos;
        }

        String getTitle() {
            return this.dayTitle;
        }

        /**
         * Reads the clicked row from the shared cursor and opens its details as a child dialog.
         * When moveTo fails, nothing is shown.
         */
        void onProgramClicked(int position) {
            if (this.schedule.moveTo(this.firstIndex + position)) {
                ProgramDetails programDetails = new ProgramDetails(this.schedule.getTitle(), this.schedule.getSubtitle(), this.schedule.getDescription(), this.schedule.getStartTime(), this.schedule.getEndTime(), this.schedule.getId(), this.schedule.getIconUrl(), this.schedule.getCategories());
                ProgramDetailsFragment.newInstance(PlayerScheduleFragment.this.channel.getSource(), programDetails).show(PlayerScheduleFragment.this.getChildFragmentManager(), "dialog");
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return this.endIndex - this.firstIndex;
        }

        /**
         * Stable ids come from the program id. Like every read here, it moves the shared cursor
         * first, since other adapters may have left it on another row.
         */
        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public long getItemId(int position) {
            this.schedule.moveTo(this.firstIndex + position);
            return this.schedule.getId();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            this.schedule.moveTo(this.firstIndex + position);
            // The progress bar uses startTime, the last refresh time, not playbackTime.
            programViewHolder.bind(this.schedule, startTime, this.timeFormat);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            View inflate = this.inflater.inflate(R.layout.item_player_schedule, viewGroup, false);
            TintUtils.setSelectableBackground(inflate);
            return new ProgramViewHolder(inflate, this);
        }
    }

    private static class ProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView timeView;
        private final TextView titleView;
        private final ProgressBar progressBar;
        private final ProgramAdapter programAdapter;

        ProgramViewHolder(View view, ProgramAdapter programAdapter) {
            super(view);
            this.timeView = (TextView) view.findViewById(R.id.time);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            TintUtils.tintProgressBar(this.progressBar);
            // Progress is scaled to this maximum by ProgramCursor.getProgress in bind.
            this.progressBar.setMax(1000);
            this.programAdapter = programAdapter;
            view.setOnClickListener(this);
        }

        void bind(ProgramCursor schedule, long now, DateFormat timeFormat) {
            long startTime = schedule.getStartTime();
            this.timeView.setText(timeFormat.format(new Date(startTime)));
            this.titleView.setText(schedule.getTitle());
            // Progress is shown only for the program airing at now, with start at or before now
            // and end after it. Other rows hide the bar, which matters because holders are reused.
            if (startTime <= now && schedule.getEndTime() > now) {
                this.progressBar.setProgress(schedule.getProgress(now, this.progressBar.getMax()));
                this.progressBar.setVisibility(View.VISIBLE);
                return;
            }
            this.progressBar.setVisibility(View.GONE);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative while the row is not bound to a position, and such
            // clicks are ignored.
            if (position >= 0) {
                this.programAdapter.onProgramClicked(position);
            }
        }
    }

    /**
     * Reacts to the view model's window. Null destroys the schedule loader. Otherwise it queues a
     * /Schedule/ message with the title when the title is not null, shows the progress view and
     * restarts loader 34 for the window's time range, so a new window replaces any load in
     * progress.
     */
    private class ScheduleObserver implements Observer {
        ScheduleObserver() {
        }

        @Override // androidx.lifecycle.Observer
        public void onChanged(@Nullable Object obj) {
            ProgramViewModel.ProgramWindow programWindow = (ProgramViewModel.ProgramWindow) obj;
            PlayerScheduleFragment playerScheduleFragment = PlayerScheduleFragment.this;
            if (programWindow == null) {
                LoaderManager.getInstance(playerScheduleFragment).destroyLoader(34);
                return;
            }
            playerScheduleFragment.channelName = programWindow.title;
            if (PlayerScheduleFragment.this.channelName != null) {
                TaskQueue.getInstance().queueMessage("/Schedule/" + PlayerScheduleFragment.this.channelName);
            }
            PlayerScheduleFragment.setProgressVisible(PlayerScheduleFragment.this, true);
            PlayerScheduleFragment playerScheduleFragment2 = PlayerScheduleFragment.this;
            LoaderManager.getInstance(playerScheduleFragment2).restartLoader(34, null, new ScheduleLoaderCallbacks(playerScheduleFragment2, programWindow.startTime, programWindow.endTime, playerScheduleFragment2.pageOptions, 35, 36));
        }
    }

    private class ScheduleLoaderCallbacks extends ProgramListLoader {
        ScheduleLoaderCallbacks(Fragment fragment, long startTime, long endTime, ListChannelsAdapter adapter, int loaderId, int updateLoaderId) {
            super(fragment, startTime, endTime, adapter, loaderId, updateLoaderId);
        }

        /**
         * Wraps the cursor and shifts its times by the cache offset for this channel. Both times
         * are refreshed before setSchedule, because it picks the default day from playbackTime.
         * Then the tick starts and the progress view is hidden.
         */
        @Override // ru.bellevio.android.iptv.common.tvg.ProgramListLoader
        protected void onDataLoaded(ChannelData channelData, Cursor cursor) {
            Context context = PlayerScheduleFragment.this.getContext();
            PlayerScheduleFragment.this.channel = channelData;
            ProgramCursor programCursor = new ProgramCursor();
            programCursor.setCursor(cursor);
            programCursor.setTimeShift(EpgCache.getInstance(context).getOffsetMillis(PlayerScheduleFragment.this.channel.getChannel()));
            PlayerScheduleFragment.this.startTime = System.currentTimeMillis();
            PlayerScheduleFragment playerScheduleFragment = PlayerScheduleFragment.this;
            playerScheduleFragment.playbackTime = playerScheduleFragment.currentPlaybackTime();
            PlayerScheduleFragment.this.daysAdapter.setSchedule(context, programCursor);
            PlayerScheduleFragment.this.startRefresh();
            PlayerScheduleFragment.setProgressVisible(PlayerScheduleFragment.this, false);
        }

        /**
         * Clears the lists and stops the tick, since there is no schedule left to refresh.
         */
        @Override // ru.bellevio.android.iptv.common.tvg.ProgramListLoader
        protected void onDataReset() {
            PlayerScheduleFragment.this.daysAdapter.setSchedule(PlayerScheduleFragment.this.getContext(), null);
            PlayerScheduleFragment.cancelRefresh(PlayerScheduleFragment.this);
            PlayerScheduleFragment.setProgressVisible(PlayerScheduleFragment.this, false);
        }

        /**
         * Handled like a reset: the lists are cleared, the tick is stopped and the progress view
         * is hidden.
         */
        @Override // ru.bellevio.android.iptv.common.tvg.ProgramListLoader
        protected void onDataReady() {
            PlayerScheduleFragment.this.daysAdapter.setSchedule(PlayerScheduleFragment.this.getContext(), null);
            PlayerScheduleFragment.cancelRefresh(PlayerScheduleFragment.this);
            PlayerScheduleFragment.setProgressVisible(PlayerScheduleFragment.this, false);
        }
    }
}
