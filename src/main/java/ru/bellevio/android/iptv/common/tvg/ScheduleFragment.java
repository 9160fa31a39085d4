/*
 * Shows one channel's program guide as tabs of days, each tab a list of that day's programs, and
 * opens program details from a tapped row. The loader callbacks fill the shared ProgramCursor,
 * size the pager to its day count and start a ten-second refresh. That refresh advances now and
 * rebinds every day list so the live progress bar moves. All day adapters read the same cursor by
 * moving it to an absolute row before each read, so its fields are valid only right after a move.
 * When a day list stops scrolling, the other open days are aligned to the same clock time.
 */
package ru.bellevio.android.iptv.common.tvg;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import epg.cache.EpgCache;
import epg.cache.ProgramCursor;
import ru.bellevio.android.iptv.common.BaseTabFragment;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.ScheduleHost;
import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.player.launcher.PlayerLauncher;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.util.TintUtils;
import ru.bellevio.android.iptv.common.widget.recycler.DividerItemDecoration;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedLinearLayoutManager;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;
import ru.bellevio.android.iptv.common.widget.recycler.ListChannelsAdapter;

/**
 * The Schedule view
 */
public class ScheduleFragment extends BaseTabFragment implements ProgramDetailsFragment.PlayCallback {
    private static final String TAG = ScheduleFragment.class.getSimpleName();

    public final static int DEFAULT_POSITION = 0;

    /**
     * Its single thread only posts UpdateTask to the UI thread; it is shut down in onDestroy.
     */
    private final ScheduledExecutorService scheduler;

    private ScheduleLoaderCallbacks loaderCallbacks;

    /**
     * Non-null while the periodic refresh is scheduled; startUpdates, cancelUpdates and onPause
     * use it to avoid scheduling twice.
     */
    private ScheduledFuture updateFuture;

    /**
     * True only when the fragment is created without saved state, so the pager jumps to today's
     * tab on the first load but not after recreation.
     */
    private boolean scrollToNow;

    private long playlistId;
    private long rowId;
    private ChannelData pageInfo;
    private String title;

    /**
     * Reference time in epoch millis for progress bars and now-alignment; package-visible so
     * UpdateTask can advance it.
     */
    long now;

    /**
     * Actual schedule
     */
    private final ProgramCursor schedule = new ProgramCursor();
    /**
     * Created once and kept for the fragment's life; each load replaces its day adapters through
     * setDays.
     */
    final SchedulePagerAdapter pagerAdapter = new SchedulePagerAdapter();

    public ScheduleFragment() {
        super();
        now = System.currentTimeMillis();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        updateFuture = null;
    }

    private void startUpdates() {
        // Returning early keeps repeated calls from onResume and onDataLoaded from stacking
        // several refresh schedules.
        if (updateFuture != null) {
            return;
        }
        // Zero initial delay runs the first refresh at once, then ten seconds after each previous
        // run ends; the work is posted to the UI thread because it touches adapters.
        updateFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                getActivity().runOnUiThread(new UpdateTask(ScheduleFragment.this));
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    static void cancelUpdates(ScheduleFragment owner) {
        ScheduledFuture future = owner.updateFuture;
        if (future != null) {
            // cancel(false) lets a run already in progress finish; clearing the field allows
            // startUpdates to schedule again.
            future.cancel(false);
            owner.updateFuture = null;
        }
    }

    @Override
    public void onPlay(PlayCommand playCommand) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // the check runs but its result does not block playback
        PlayCommands.isLaLiga(playCommand.getChannelOptions());
        boolean isBlocked = false;

        if (isBlocked) {
            if (!activity.isFinishing()) {
                Toast.makeText(activity, R.string.content_blocked, Toast.LENGTH_LONG).show();
            }

            return;
        }

        PlayerLauncher.INSTANCE.launch(activity, playCommand);
    }

    private class ScheduleLoaderCallbacks extends ProgramListLoader {
        ScheduleLoaderCallbacks(Fragment fragment, long playlistId, long rowId,
                                ListChannelsAdapter adapter, int programsLoaderId,
                                int favoritesLoaderId) {
            super(fragment, playlistId, rowId, adapter, programsLoaderId, favoritesLoaderId);
        }

        @Override
        protected void onDataReady() {
            // The no-data outcome: the cursor is cleared, the empty state replaces the spinner,
            // and a ScheduleHost activity is told no schedule is available.
            schedule.setCursor(null);
            showEmptyState(true);
            showLoading(false);
            final FragmentActivity activity = getActivity();
            if (activity instanceof ScheduleHost) {
                ((ScheduleHost)activity).onScheduleAvailable(false);
            }
        }

        @Override
        public void onDataLoaded(ChannelData channelData, Cursor programs) {
            pageInfo = channelData;
            Context context = getContext();

            schedule.setCursor(programs);
            // The channel's offset from the EPG cache is handed to the cursor together with the
            // programs.
            long timeShiftMillis = EpgCache.getInstance(context).getOffsetMillis(channelData.getChannel());
            schedule.setTimeShift(timeShiftMillis);
            showLoading(false);
            now = System.currentTimeMillis();

            // Must follow setCursor and setTimeShift, because each day adapter reads its row range
            // and title time from the cursor when it is built.
            pagerAdapter.setDays(context, schedule.dayCount());

            ViewPager viewPager = ScheduleFragment.this.getViewPager();

            // Removing before adding keeps the pager adapter registered once as a page listener
            // across repeated loads.
            viewPager.removeOnPageChangeListener(pagerAdapter);
            viewPager.addOnPageChangeListener(pagerAdapter);
            viewPager.setAdapter(pagerAdapter);
            ScheduleFragment.this.getTabLayout().setupWithViewPager(
                    viewPager);

            // Only on first creation; a negative day index, meaning now is not among the loaded
            // days, leaves the current tab as it is.
            if (scrollToNow) {
                int pos = schedule.dayIndexOf(now);
                if (pos >= 0) {
                    ScheduleFragment.this.getViewPager().setCurrentItem(pos);
                }
            }

            showEmptyState(false);

            final FragmentActivity activity = getActivity();
            if (activity instanceof ScheduleHost) {
                ((ScheduleHost)activity).onScheduleAvailable(true);
            }

            // The refresh starts only once data exists; onResume checks the page count for the
            // same reason.
            startUpdates();
        }

        @Override
        protected void onDataReset() {
            schedule.setCursor(null);
            // Zero days drops the adapters built on the old cursor before the refresh stops.
            pagerAdapter.setDays(getContext(), 0);
            cancelUpdates(ScheduleFragment.this);
            showLoading(false);
        }
    }

    private static class ProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView timeView;
        private final TextView titleView;
        private final ProgressBar progressBar;
        private final ScheduleAdapter adapter;

        ProgramViewHolder(View view, ScheduleAdapter adapter) {
            super(view);
            timeView = view.findViewById(R.id.time);
            titleView = view.findViewById(R.id.title);
            progressBar = view.findViewById(R.id.progress);
            TintUtils.tintProgressBar(progressBar);
            // A max of 1000 is passed to getProgress as the scale, giving the bar thousandth-step
            // resolution.
            progressBar.setMax(1000);
            this.adapter = adapter;

            view.setOnClickListener(this);
        }

        void bind(ProgramCursor programCursor, long now, DateFormat timeFormat) {
            long startTime = programCursor.getStartTime();

            String time = timeFormat.format(new Date(startTime));
            timeView.setText(time);
            titleView.setText(programCursor.getTitle());

            // A program counts as live when start <= now < end; for a 20:00–21:00 program at
            // exactly 21:00 the bar is hidden.
            if (startTime <= now && programCursor.getEndTime() > now) {
                progressBar.setProgress(programCursor.getProgress(now, progressBar.getMax()));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // getAdapterPosition is negative while the item has no current position, and such
            // clicks are ignored.
            if (position >= 0) {
                adapter.showDetails(position);
            }
        }
    }

    private class ScheduleAdapter extends RecyclerView.Adapter {
        private final DateFormat timeFormat;
        private final LayoutInflater inflater;
        /**
         * This day's index in the pager; firstIndex to endIndex is the half-open range of cursor
         * rows for the day.
         */
        private final int dayIndex;
        private final int firstIndex;
        private final int endIndex;
        private final String dayTitle;

        public ScheduleAdapter(Context context, int i) {
            dayIndex = i;
            // The tab title is formatted from the day's noon time, with weekday and date.
            this.dayTitle =
                    DateUtils.formatDateTime(context, schedule.noonOfDay(i),
                            DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_WEEKDAY);
            this.firstIndex = schedule.firstIndexOfDay(i);

            // The next day's first row is this day's exclusive end.
            this.endIndex = schedule.firstIndexOfDay(i + 1);
            this.inflater = LayoutInflater.from(context);
            this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            // Ids come from program ids in getItemId.
            super.setHasStableIds(true);
        }

        private int getPositionForTime(long time) {
            // The search covers only this day's rows; a negative result maps to the top, otherwise
            // the absolute row becomes a list position, e.g. firstIndex 40 and floorIndex 43 give
            // position 3.
            int index = schedule.floorIndex(time, firstIndex, endIndex);
            return index < 0 ? 0 : index - firstIndex;
        }

        private boolean hasProgram(int position) {
            // Moves the shared cursor; callers read program fields right after, before any other
            // adapter moves it.
            return schedule.moveTo(firstIndex + position);
        }

        public int getNowPosition() {
            long now = ScheduleFragment.this.now;

            // Scrolls to now only when now lies between the day's first start and last end; any
            // other day stays at the top.
            schedule.moveTo(firstIndex);

            if (now >= schedule.getStartTime()) {
                schedule.moveTo(endIndex - 1);
                if (now <= schedule.getEndTime()) {
                    int timeNow = getPositionForTime(now);
                    return timeNow < 0 ? 0 : timeNow;
                }
            }

            return 0;
        }

        public String getTitle() {
            return dayTitle;
        }

        /**
         * Called on the page being aligned, with the list the user last left idle: it takes that
         * list's first fully visible program and finds the same clock time on this day. E.g. at a
         * 19:00 program on day 2, aligning day 3 adds one day and returns the row at 19:00 on day
         * 3.
         */
        public int getDayPosition(RecyclerView view) {
            ScheduleAdapter adapter = (ScheduleAdapter)view.getAdapter();
            LinearLayoutManager layoutManager = (LinearLayoutManager)view.getLayoutManager();
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (pos >= 0 && pos < adapter.getItemCount()) {
                // The move also positions the cursor, so the following getStartTime reads that
                // visible program.
                if (!adapter.hasProgram(pos)) return 0;

                long adapterFirstElement = schedule.getStartTime();
                long shiftTime = (dayIndex - adapter.dayIndex) * DateUtils.DAY_IN_MILLIS;
                long shiftedStart = adapterFirstElement + shiftTime;
                int timeNow = getPositionForTime(shiftedStart);
                return timeNow < 0 ? 0 : timeNow;
            }
            return 0;
        }

        public void showDetails(int position) {
            if (hasProgram(position)) {
                ProgramDetails info =
                        new ProgramDetails(schedule.getTitle(), schedule.getSubtitle(),
                                schedule.getDescription(), schedule.getStartTime(),
                                schedule.getEndTime(), schedule.getId(),
                                schedule.getIconUrl(), schedule.getCategories());
                ProgramDetailsFragment
                        .newInstance(pageInfo.getSource(), info)
                        .show(getChildFragmentManager(), "dialog");
            }
        }

        @Override
        public int getItemCount() {
            // Number of cursor rows in this day.
            return endIndex - firstIndex;
        }

        @Override
        public long getItemId(int position) {
            // The return value is ignored; the move only positions the cursor before the id is
            // read.
            hasProgram(position);
            return schedule.getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProgramViewHolder h = (ProgramViewHolder)holder;
            hasProgram(position);
            h.bind(schedule, now, timeFormat);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_schedule, parent, false);
            TintUtils.setSelectableBackground(view);
            return new ProgramViewHolder(view, this);
        }
    }

    class SchedulePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Empty until the first load, so getCount is 0 and no pages are built.
         */
        private ScheduleAdapter[] adapters = new ScheduleAdapter[0];
        /**
         * The list the user last left idle, used as the reference for aligning the others; null
         * means align to the current program.
         */
        private RecyclerView currentView;
        /**
         * Limits realignment to one pass per pager scroll-state change after a list stops; reset
         * whenever a list becomes idle.
         */
        private boolean scrolled;
        /**
         * The day lists currently attached, kept so they can all be realigned together.
         */
        private ArrayList views = new ArrayList<RecyclerView>();

        static void refreshAdapters(SchedulePagerAdapter owner) {
            for (int i = 0; i < owner.adapters.length; i++) {
                RecyclerView.Adapter a = owner.adapters[i];
                if (a != null) {
                    a.notifyDataSetChanged();
                }
            }
        }

        public void setDays(Context context, int days) {
            // Every adapter is rebuilt because each fixes its cursor range at construction; the
            // alignment reference is dropped with the old lists.
            adapters = new ScheduleAdapter[days];
            for (int i = 0; i < adapters.length; i++) {
                adapters[i] = new ScheduleAdapter(context, i);
            }
            currentView = null;
            SchedulePagerAdapter.this.notifyDataSetChanged();
        }

        private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The idle list becomes the reference that alignToNow copies into the
                        // other pages.
                        currentView = recyclerView;
                        scrolled = false;
                        break;
                }
            }
        };

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            final RecyclerView view = (RecyclerView) object;
            view.removeOnScrollListener(scrollListener);
            container.removeView(view);
            views.remove(view);
        }

        void alignToNow(RecyclerView view) {
            ScheduleAdapter adapter = (ScheduleAdapter)view.getAdapter();
            LinearLayoutManager manager = (LinearLayoutManager)view.getLayoutManager();

            // Without a reference, scroll only when the current program is past the first row, and
            // make this list the reference; otherwise copy the reference list's time.
            if (currentView == null) {
                int nowPosition = adapter.getNowPosition();
                if (nowPosition > 0) {
                    manager.scrollToPositionWithOffset(nowPosition, 0);
                    currentView = view;
                }
            } else if (view != currentView) {
                int position = adapter.getDayPosition(currentView);
                manager.scrollToPositionWithOffset(position, 0);
            }
        }

        @Override
        public int getCount() {
            return adapters.length;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return adapters[i].getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = ScheduleFragment.this.getContext();

            RecyclerView view = new ImprovedRecyclerView(context);
            view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            view.setLayoutManager(new ImprovedLinearLayoutManager(context));
            view.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            // Each page gets the prebuilt adapter for its day, so a recreated page reuses the same
            // adapter.
            view.setAdapter(adapters[position]);

            alignToNow(view);

            view.addOnScrollListener(scrollListener);

            container.addView(view, 0);
            views.add(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // After a list has stopped scrolling, the first pager state change realigns every
            // attached day to its time, then further changes do nothing until the next idle list.
            if (!scrolled) {
                for (RecyclerView view: (ArrayList<RecyclerView>)views) {
                    alignToNow(view);
                }

                scrolled = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.no_schedule));
        showLoading(true);

        LoaderManager lm = getLoaderManager();
        Context context = requireContext();

        ListChannelsAdapter adapter = new ListChannelsAdapter(context, true, Page.categories(), true);
        // The loader ids passed here and to initLoader must differ from each other within this
        // LoaderManager.
        loaderCallbacks = new ScheduleLoaderCallbacks(this, playlistId, rowId, adapter, 2342, 2343);

        lm.initLoader(2341, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        Intent args = IptvUtils.intentFromBundle(arguments);
        // Both ids default to -1 when the extra is missing.
        playlistId = args.getLongExtra("playlist_id", -1);
        rowId = args.getLongExtra("_id", -1L);

        title = args.getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            // Queues a "/Schedule/<title>" message only when a title was passed.
            TaskQueue.getInstance().queueMessage("/Schedule/" + title);
        }

        scrollToNow = savedInstanceState == null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same as cancelUpdates, so onResume can start the refresh again.
        ScheduledFuture f = updateFuture;
        if (f != null) {
            f.cancel(false);
            updateFuture = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int count = pagerAdapter.getCount();
        // Resumes the refresh only if a load has already produced days.
        if (count > 0) {
            startUpdates();
        }
    }

    @Override
    public void onDestroy() {
        cancelUpdates(this);
        // Shut down after cancelling, so no further UpdateTask reaches a destroyed fragment.
        scheduler.shutdownNow();
        super.onDestroy();
    }
}
