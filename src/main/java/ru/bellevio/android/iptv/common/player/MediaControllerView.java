/*
 * Builds the on-screen playback controller for the video player: a toolbar with the options menu,
 * play/pause, previous/next, channels and aspect buttons, and a progress area that switches
 * between a plain bar and a seek bar. Player events are posted to the view's message queue and
 * handled by PlayerEventHandler, which updates icons, navigation, recording state and the progress
 * loop. A self-rescheduling runnable pulls the position from ProgressController about once a
 * second, and ProgressBinder pushes ProgressState back through updateProgress. Menu items may not
 * exist yet when events arrive, so codec, audio-track and recording state is cached and applied
 * again in inflateMenu.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.gms.cast.framework.CastButtonFactory;

import epg.cache.Program;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import OnlineTV.iptv.R;
import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.progress.CatchupProgressProvider;
import ru.bellevio.android.iptv.common.player.progress.ProgressBinder;
import ru.bellevio.android.iptv.common.player.progress.ProgressController;
import ru.bellevio.android.iptv.common.player.progress.ProgressListener;
import ru.bellevio.android.iptv.common.player.progress.ProgressState;
import ru.bellevio.android.iptv.common.player.progress.TimeFormatter;
import ru.bellevio.android.iptv.common.player.service.ActivityServiceSource;
import ru.bellevio.android.iptv.common.player.service.SeekStepper;
import ru.bellevio.android.iptv.common.player.slide.FadeController;
import ru.bellevio.android.iptv.common.player.sleeptimer.SleepTimer;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.DeviceUtils;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.TintUtils;

/**
 * FrameLayout that inflates the controller layout into itself and receives ProgressState updates
 * as a ProgressListener.
 */
public class MediaControllerView extends FrameLayout implements ProgressListener {

    public static final int NO_FLAG = 0;

    /**
     * Source of PlaybackController values that the audio-track and subtitle visibility methods
     * subscribe to; created once from the hosting activity.
     */
    private ActivityServiceSource settingsObserver;

    private View rootView;

    private Menu optionsMenu;

    // Buttons
    private ImageButton aspectRatioButton;

    private View channelsView;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    // Progress
    private TextView currentTimeView;
    private TextView endTimeView;
    private ProgressBar progressBar;
    private ProgressBar secondaryProgressBar;
    private TextView descriptionView;
    private View progressContainer;

    /**
     * Supplied by the host through setHideCallback and run on key presses, trackball events, seek
     * drags and overlay show; null until then, which runHideCallback tolerates.
     */
    private Runnable hideCallback;

    /**
     * Shared by every seek bar that selectProgressBar installs, so its dragging flag survives a
     * swap between the plain bar and the seek bar.
     */
    private final SeekListener seekListener = new SeekListener();

    /**
     * Locale time format used to print a program's start and end times.
     */
    private DateFormat timeFormat;

    // Timer
    private ProgressController timelineHelper;

    /**
     * Registered on attach and unregistered on detach; the ProgressController in timelineHelper
     * comes from it.
     */
    private ProgressBinder controllerHelper;

    /**
     * Progress loop: while the overlay shows and no drag is in progress it refreshes the position
     * and program info. It stops rescheduling itself once visibleFlag is cleared. Otherwise it
     * keeps running, with position 0 during a drag.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long pos;
            if (!seekListener.isDragging() && isOverlayVisible()) {
                pos = timelineHelper.updateAndGetPosition();

                // The position update above may have led to stopProgressUpdates clearing the flag;
                // in that case the loop ends here without reposting itself.
                if (!visibleFlag.get()) return;

                updateProgramInfo(timelineHelper.getCurrentItem());
            } else {
                pos = seekListener.isDragging() ? 0 : timelineHelper.updateAndGetPosition();
            }

            // Aligns the next tick with the next whole second of playback: at position 12345 ms
            // the remainder is 345, so it runs again after 655 ms. During a drag pos is 0, so the
            // delay is a full 1000 ms.
            postDelayed(this, 1000 - (pos % 1000));
        }
    };

    /**
     * Receives player events on whatever thread the service uses and defers them to the UI thread.
     * The inner handler holds the real switch over event kinds.
     */
    private final PlayerEventListener playerEventHandler = new PlayerEventListener() {
        private final PlayerEventHandler handler = new PlayerEventHandler();

        public void dispatch(PlayerEvent event) {
            handler.onPlayerEvent(event);
        }

        @Override
        public void onPlayerEvent(PlayerEvent event) {
            // View.post queues the runnable on the UI thread, so the menu and view updates in
            // PlayerEventHandler never touch views from the service's thread.
            post(new ControllerStateRunnable(this::dispatch, event));
        }
    };

    /**
     * True while the progress loop is allowed to continue; set by showAndScheduleUpdates and
     * cleared by stopProgressUpdates and hideProgressUpdates.
     */
    private final AtomicBoolean visibleFlag = new AtomicBoolean();

    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private FadeController toolbarOverlayHelper;
    private FadeController overlayHelper;

    /**
     * Transient text shown during seeking; messageHandler hides it 1500 ms after the last
     * showSeekMessage.
     */
    private TextView seekMessageView;

    /**
     * Fades the control bar; its shown callback runs ControllerHideRunnable and its hidden
     * callback stops the progress loop.
     */
    private FadeController seekOverlayHelper;
    private MenuItem.OnMenuItemClickListener audioTrackListener;
    private MenuItem.OnMenuItemClickListener subtitlesListener;

    private MenuItem favoriteItem;

    private CodecSelectionListener codecListener;
    private Runnable recordingAction;

    private final View.OnClickListener clickListener = new ControllerClickListener(this);

    /**
     * Last codec menu inputs, so updateCodecMenu can skip a rebuild when nothing changed and
     * inflateMenu can rebuild it after the menu is recreated. menuAttached is true only while
     * codecSubMenu is in optionsMenu.
     */
    private static class CodecState {
        PlayerSettings.CodecMode codec;
        boolean chromecast;
        boolean menuAttached;
    }

    private CodecState codecState;
    private SubMenu codecSubMenu;

    private MenuItem recordingItem;

    private View.OnClickListener prevClickListener;
    private View.OnClickListener nextClickListener;


    /**
     * Favorite flags for the current channel. equals and hashCode read the current atomic values,
     * so two instances match when both flags match at the time of comparison.
     */
    public static class FavoriteState {
        AtomicBoolean favorite = new AtomicBoolean();
        AtomicBoolean active = new AtomicBoolean();

        /**
         * Compares by exact class and the two flag values; setFavoriteState relies on this to skip
         * redundant icon updates.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || FavoriteState.class != o.getClass()) return false;

            FavoriteState that = (FavoriteState) o;

            if (favorite.get() != that.favorite.get()) return false;
            return active.get() == that.active.get();
        }

        /**
         * Combines the two flags as 0 or 1 with the usual 31 multiplier, giving one of four values
         * (0, 1, 31, 32).
         */
        @Override
        public int hashCode() {
            int result = favorite.get() ? 1 : 0;
            result = 31 * result + (active.get() ? 1 : 0);
            return result;
        }
    }

    /**
     * Null until the host calls setFavoriteState or the user first toggles the favorite item; a
     * null state hides the favorite menu item.
     */
    private FavoriteState favoriteState;
    /**
     * Created in the constructor on the thread that builds the view; message 1 clears the seek
     * message text.
     */
    private Handler messageHandler;

    interface PlaybackHost {
    }

    public interface CodecSelectionListener {
    }

    public interface ControlListener {
    }

    /**
     * Callback form used by ControllerStateRunnable to hand a PlayerEvent back to this view.
     */
    interface ControllerStateHandler {
        void handleState(PlayerEvent event);
    }

    private PlaybackHost playbackHost;

    /**
     * Holds one audio-track update that arrived before the menu existed; inflateMenu runs it once
     * audioTrackItem is found.
     */
    private Runnable pendingAudioTrackAction;
    private MenuItem audioTrackItem;
    private View.OnClickListener homeClickListener;
    private View.OnClickListener exitClickListener;
    private androidx.core.util.Consumer<ChannelOptions> channelListener;
    private AppCompatActivity activity;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;
    private MenuItem subtitlesItem;

    /**
     * Formats durations; fixTimeWidth measures its output to size the time labels.
     */
    private TimeFormatter timeFormatter;

    /**
     * The context must be an AppCompatActivity, because the cast below would fail otherwise. It
     * also makes the inflated toolbar the activity's support action bar. The progress helpers and
     * formatters are created before the layout is inflated, because fixTimeWidth uses
     * timeFormatter. The constructor ends by starting the progress loop.
     */
    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only message 1 is acted on: it empties and hides the seek message. Returning false lets
        // the Handler also run its own handleMessage, which does nothing by default.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    seekMessageView.setText(null);
                    seekMessageView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // All menu, preference and service lookups below use this activity reference.
        activity = (AppCompatActivity) context;
        settingsObserver = ActivityServiceSource.create(activity);

        // ProgressBinder gets this view as its ProgressListener, so updateProgress receives its
        // state from it.
        controllerHelper = new ProgressBinder(activity, this);
        timelineHelper = controllerHelper.getController();
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        timeFormatter = new TimeFormatter();

        // Inflated without a parent and added below with match-parent size, so the layout fills
        // this FrameLayout.
        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.widget_media_controller, null);

        View view = rootView;

        View controlBar = view.findViewById(R.id.control_bar);

        pauseButton = view.findViewById(R.id.pause);
        pauseButton.setOnClickListener(clickListener);

        nextButton = view.findViewById(R.id.next);

        prevButton = view.findViewById(R.id.prev);

        progressContainer = view.findViewById(R.id.media_controller_progress);
        // Starts with the plain, non-seekable bar at zero; this also finds, tints and hides the
        // secondary bar.
        selectProgressBar(false).setProgress(0);

        endTimeView = view.findViewById(R.id.time_end);
        // Both time labels get a fixed width, so the layout does not shift as the digits change.
        fixTimeWidth(endTimeView);

        currentTimeView = view.findViewById(R.id.time_current);
        fixTimeWidth(currentTimeView);

        descriptionView = view.findViewById(R.id.time_description);

        aspectRatioButton = view.findViewById(R.id.aspect_ratio);
        ImageViewCompat.setImageTintList(aspectRatioButton,
                ContextCompat.getColorStateList(context,
                        R.color.media_button));
        channelsView = view.findViewById(R.id.channels);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setEnabled(false);

        // From here on the toolbar is the activity's action bar; the title is blanked because
        // titleView shows the channel name instead.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        actionBar.setTitle("");

        actionBar.setDisplayHomeAsUpEnabled(true);
        // The header block is shown only in the wide layout; elsewhere it keeps its layout
        // visibility.
        if (FileUtils.isWideLayout(activity)) {
            view.findViewById(R.id.appbar_header).setVisibility(VISIBLE);
        }

        // No navigation listeners exist yet, so this leaves prev and next disabled until
        // setNavListeners is called.
        updateNavButtons();

        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.description);
        iconView = view.findViewById(R.id.icon);

        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The whole view, the toolbar and the control bar each get their own FadeController, and
        // setOverlayEnabled drives all three together.
        overlayHelper = FadeController.wrap(this);
        toolbarOverlayHelper = FadeController.wrap(toolbar);

        seekOverlayHelper = FadeController.wrap(controlBar);
        seekOverlayHelper.setOnShown(new ControllerHideRunnable(this));
        seekOverlayHelper.setOnHidden(this::hideProgressUpdates);

        seekMessageView = view.findViewById(R.id.seek_message);

        // Starts the progress loop right away; it keeps rescheduling until visibleFlag is cleared.
        showAndScheduleUpdates();
    }

    /**
     * Measures a fixed sample time rendered in bold at the label's text size and scale, and sets
     * that pixel width on the label. Any shorter time then fits without a layout change.
     */
    private void fixTimeWidth(final TextView timeView) {
        final String time = timeFormatter.formatTime(46799000L);
        final Paint mAdvancePaint = new Paint();
        final Rect textRect = new Rect();
        mAdvancePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mAdvancePaint.setTextSize(timeView.getTextSize());
        mAdvancePaint.setTextScaleX(timeView.getTextScaleX());
        mAdvancePaint.setFakeBoldText(true);
        mAdvancePaint.getTextBounds(time, 0, time.length(), textRect);
        timeView.setWidth(textRect.width());
    }

    /**
     * The audio-track item shows only when there are at least two tracks. On Android O and later
     * its tooltip names the selected track, or is cleared when nothing is selected (index -1) or
     * the item is hidden.
     */
    private void updateAudioTrackMenu(PlaybackController.TrackList playlistHolder) {
        boolean visible = playlistHolder.tracks.size() > 1;
        audioTrackItem.setVisible(visible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioTrackItem.setTooltipText(visible && playlistHolder.selectedIndex != -1 ?
                    playlistHolder.tracks.get(playlistHolder.selectedIndex) : null);
        }
    }

    /**
     * The star is filled when either flag is set. When a state exists, the checked state and icon
     * then follow the favorite flag alone. With no state, the item is hidden. favoriteItem must
     * already be set from inflateMenu.
     */
    @MainThread
    private void updateFavoriteIcon() {
        boolean favorite = favoriteState != null &&
                (favoriteState.favorite.get() || favoriteState.active.get());
        favoriteItem.setIcon(favorite ? R.drawable.ic_star : R.drawable.ic_star_empty);

        Boolean checked = favoriteState != null ? favoriteState.favorite.get() : null;
        MenuItem item = this.favoriteItem;
        if (checked != null) {
            item.setIcon(!checked ? R.drawable.ic_star_empty : R.drawable.ic_star);
            item.setChecked(checked);
        }

        favoriteItem.setVisible(favoriteState != null);
    }

     /**
      * Fills the toolbar and progress area with the current program's title and time range. The
      * action bar subtitle repeats the title only on compact screens.
      */
     @MainThread
    private void updateProgramInfo(@Nullable Program item) {
        // A missing program or a placeholder without a title clears all program text and hides the secondary
        // bar.
        if (item == null ||
                CatchupProgressProvider.isNoTitleProgram(activity, item)) {
            subtitleView.setText(null);
            descriptionView.setText(null);
            actionBar.setSubtitle(null);
            if (secondaryProgressBar != null) {
                secondaryProgressBar.setVisibility(INVISIBLE);
            }

            return;
        }

        String description;
        description = item.getTitle();
        subtitleView.setText(description);
        if (FileUtils.isCompactScreen(activity)) {
            actionBar.setSubtitle(description);
        } else {
            actionBar.setSubtitle(null);
        }

        // Start and end times are epoch milliseconds, formatted with the locale's time format into
        // a "start - end" label.
        String startDate = timeFormat.format(new Date(item.getStartTime()));
        String endDate = timeFormat.format(new Date(item.getEndTime()));

        descriptionView.setText(String.format("%s - %s", startDate, endDate));

        if (secondaryProgressBar != null) {
            secondaryProgressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the record item when recording is locked by access control or a cast session is
     * connected. Otherwise the title switches between stop and start according to the player's
     * current recording state, when the service is bound.
     */
    private void updateRecordingMenu() {
        // Player events may come before the menu exists; inflateMenu updates the item then.
        if (recordingItem == null)
            return;
        Objects.requireNonNull(IptvApplication.get(activity));
        boolean visible = !(AppPreferences.getInstance(activity).isAccessControlLockRecording() ||
                            ChromecastService.getInstance(activity).isConnected());
        recordingItem.setVisible(visible);
        if (visible) {
            PlaybackService service = PlaybackServiceConnector.getService();
            if (service != null) {
                recordingItem.setTitle(service.requirePlayer().isRecording() ?
                        R.string.record_stop : R.string.record_start);
            }
        }
    }

    /**
     * Recording hides the playback buttons and tags the view, so selectProgressBar will only use
     * the plain bar. It also drops the codec submenu; codecState is non-null whenever codecSubMenu
     * is. Leaving recording shows the buttons again and rebuilds the codec menu from the player's
     * current output.
     */
    static void applyRecordingState(MediaControllerView hostView, boolean recording) {
        int visibility = recording ? GONE : VISIBLE;
        hostView.channelsView.setVisibility(visibility);
        hostView.prevButton.setVisibility(visibility);
        hostView.pauseButton.setVisibility(visibility);
        hostView.nextButton.setVisibility(visibility);
        hostView.aspectRatioButton.setVisibility(visibility);

        // This tag is read by selectProgressBar, which forces the plain bar while it is TRUE.
        hostView.setTag(R.id.menu_recording, recording);

        if (recording) {
            if (hostView.codecSubMenu != null) {
                hostView.optionsMenu.removeItem(R.id.menu_codec);
                hostView.codecSubMenu = null;
                hostView.codecState.menuAttached = false;
            }

            hostView.selectProgressBar(false);
        } else {
            PlaybackService service = PlaybackServiceConnector.getService();
            if (service != null) {
                hostView.updateCodecMenu(service.requirePlayer().getPlayerOutput());
            }
        }
    }

    /**
     * Ends the progress loop: clearing the flag stops later reposts, and removing the callback
     * drops a tick that is already queued.
     */
    static void stopProgressUpdates(MediaControllerView hostView) {
        hostView.visibleFlag.set(false);
        try {
            hostView.removeCallbacks(hostView.progressUpdater);
        } catch (IllegalArgumentException e) {
            Log.w("MediaController", "already removed");
        }
    }

    private void runHideCallback() {
        if (hideCallback != null) {
            hideCallback.run();
        }
    }

    /**
     * Makes the plain bar or the seek bar the active progressBar and returns it. While recording
     * it always picks the plain bar. Swapping carries the progress value over and hides the old
     * bar; if the right kind is already active, it is returned unchanged.
     */
    @MainThread
    private ProgressBar selectProgressBar(boolean seek) {
        if (Boolean.TRUE.equals(this.getTag(R.id.menu_recording))) {
            seek = false;
        }

        int progress = 0;
        if (progressBar != null) {
            // Matches when the active bar's type already equals the request: a SeekBar for
            // seek=true, a plain ProgressBar for seek=false.
            if (progressBar instanceof SeekBar == seek) {
                return progressBar;
            }

            // Example: switching from a plain bar at 400 to the seek bar hides the plain bar and
            // sets the seek bar to 400.
            progress = progressBar.getProgress();
            progressBar.setVisibility(GONE);
        }

        // The secondary bar is looked up and tinted once, on the first call, and starts invisible
        // until updateProgramInfo finds a program with a title.
        if (secondaryProgressBar == null) {
            secondaryProgressBar = rootView.findViewById(R.id.mediacontroller_progress_secondary);
            TintUtils.tintProgressBar(secondaryProgressBar);
            secondaryProgressBar.setVisibility(INVISIBLE);
        }

        secondaryProgressBar.setMax(1000);

        // Both bars start on a 0..1000 scale; updateProgress later sets the real maximum from the
        // duration.
        progressBar = rootView.findViewById(
                seek ? R.id.mediacontroller_progress_seek : R.id.mediacontroller_progress);
        TintUtils.tintProgressBar(progressBar);
        progressBar.setMax(1000);
        progressBar.setProgress(progress);

        // Only the seek bar gets the shared listener and a key step of 10000 progress units.
        if (progressBar instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) progressBar;
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setKeyProgressIncrement(10000);
        }

        progressBar.setVisibility(VISIBLE);

        return progressBar;
    }

    /**
     * Each button is enabled exactly when it has a listener; passing null disables it.
     */
    private void updateNavButtons() {
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setEnabled(nextClickListener != null);

        prevButton.setOnClickListener(prevClickListener);
        prevButton.setEnabled(prevClickListener != null);
    }

    /**
     * Runs when the overlay is shown: it enables the controls, focuses play/pause for key
     * navigation and runs the hide callback.
     */
    public static void onShow(MediaControllerView hostView) {
        hostView.setEnabled(true);
        hostView.pauseButton.requestFocus();
        hostView.runHideCallback();
    }

    /**
     * Moves focus to the channels button when the controller lacks focus or the toolbar holds it,
     * then restarts the progress loop.
     */
    public static void onHide(MediaControllerView hostView) {
        if (!hostView.hasFocus() || hostView.toolbar.hasFocus()) {
            hostView.setEnabled(true);
            hostView.channelsView.requestFocus();
        }

        // Restarting here matters because the progress loop stops itself whenever visibleFlag is
        // cleared.
        hostView.showAndScheduleUpdates();
    }

    public static void applyAudioTracks(
            MediaControllerView mediaControllerView,
            PlaybackController.TrackList playlistHolder) {

        mediaControllerView.updateAudioTrackMenu(playlistHolder);
    }

    /**
     * Subscribes to service events and asks the player to replay its events, so the controller
     * catches up on state it missed before attaching.
     */
    public void attachPlayer(PlaybackService service) {
        service.addEventListener(playerEventHandler);
        service.requirePlayer().replayEvents();
    }

    /**
     * Saves the toggled favorite flag for the current channel in the channel database, keyed by
     * its name and database URL.
     */
    public void saveFavoriteState(Boolean favorite) {
        // Unboxing throws on a null argument. playbackHost must be a VideoActivityHolder. Nothing is
        // stored when there is no current command.
        boolean value = favorite;
        VideoActivityHolder host = (VideoActivityHolder) playbackHost;
        PlayCommand command = host.activity.getCurrentSource();
        if (command != null) {
            ChannelOptions channel = command.getChannelOptions();
            new ChannelDbHelper(host.activity).setFavoriteAsync(channel.getName(), channel.getDbUrl(), value);
            Objects.requireNonNull(IptvApplication.get(host.activity));
        }
    }

    /**
     * Runs the hide callback only when focus moves from one view to another, not when focus is
     * gained from nothing or lost to nothing.
     */
    public void runOnFocusPair(View oldFocus, View newFocus) {
        if (oldFocus != null && newFocus != null) {
            hideCallback.run();
        }
    }

    /**
     * Hiding uses an empty track list, so the two-track test is false and the item is hidden with
     * its tooltip cleared. Showing subscribes ControllerTrackConsumer to the controller's video
     * tracks.
     */
    public void updateAudioTrackVisibility(boolean visible) {
        if (!visible) {
            boolean showMenu = Collections.emptyList().size() > 1;
            audioTrackItem.setVisible(showMenu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioTrackItem.setTooltipText(null);
            }
        } else {
            settingsObserver.transform(controller -> ((PlaybackController) controller).getVideoTracks())
                    .subscribe(new ControllerTrackConsumer(this));
        }
    }

    /**
     * The subtitle item shows only when there are at least two tracks; before the menu exists the
     * call does nothing.
     */
    public void updateSubtitlesVisibility(PlaybackController.TrackList holder) {
        boolean showSubtitles = holder.tracks.size() > 1;
        if (subtitlesItem != null) {
            subtitlesItem.setVisible(showSubtitles);
        }
    }

    /**
     * Inflates the cast menu and then the player menu. It restores cached codec, favorite,
     * audio-track and recording state into the new items. It always returns true, so the menu is
     * shown.
     */
    public boolean inflateMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.chromecast_menu, menu);
        optionsMenu = menu;
        // Clearing menuAttached forces updateCodecMenu to rebuild the submenu in the fresh menu
        // instead of taking its no-change shortcut.
        if (codecState != null) {
            codecState.menuAttached = false;
            updateCodecMenu(codecState.codec);
        }

        // Settings are hidden while a cast session is connected.
        menuInflater.inflate(R.menu.video_player_menu, menu);
        menu.findItem(R.id.menu_settings)
                .setVisible(!ChromecastService.getInstance(activity).isConnected());

        // Update sleep time menu
        long remainingSeconds = SleepTimer.sharedInstance.getRemainingSeconds();
        // A zero remaining time leaves the sleep timer item with its title from the menu resource.
        if (remainingSeconds != 0) {
            MenuItem item = menu.findItem(R.id.menu_sleep_timer);

            //noinspection StringBufferReplaceableByString
            StringBuilder timeString = new StringBuilder();
            // Builds h:mm:ss, or mm:ss under an hour. For 3725 s: minutes 62, hours 1, then "02"
            // and "05", giving "1:02:05". For 125 s it gives "02:05".
            long minutes = remainingSeconds / 60;
            long hours = minutes / 60;
            if (hours > 0) {
                timeString.append(hours).append(':');
            }

            long showMinutes = minutes % 60;
            if (showMinutes < 10) {
                timeString.append('0');
            }
            timeString.append(showMinutes).append(':');

            long showSeconds = remainingSeconds % 60;
            if (showSeconds < 10) {
                timeString.append('0');
            }
            timeString.append(showSeconds);

            item.setTitle(activity.getString(R.string.sleep_in, timeString.toString()));
        }

        // Each item is looked up again after inflation, because items from an earlier menu are no
        // longer valid.
        favoriteItem = menu.findItem(R.id.menu_favorite);
        updateFavoriteIcon();

        audioTrackItem = menu.findItem(R.id.menu_audio_track);
        // The pending action is not cleared here, so it runs again on every later menu inflation.
        if (pendingAudioTrackAction != null) {
            pendingAudioTrackAction.run();
        }

        subtitlesItem = menu.findItem(R.id.menu_subtitles);

        Context context = getContext();
        // The cast button is set up only when casting is available and enabled in preferences.
        if (ChromecastService.getInstance(context).isCastAvailable() &&
                AppPreferences.getInstance(context).isChromecastEnabled()) {
            CastButtonFactory.setUpMediaRouteButton(((Activity) context).getApplicationContext(),
                    menu, R.id.menu_chromecast);
        }

        // Recording visibility and title are applied now that the item exists; events that came
        // earlier were skipped in updateRecordingMenu.
        recordingItem = menu.findItem(R.id.menu_recording);
        updateRecordingMenu();

        return true;
    }

    /**
     * Returns true for items handled here. The codec entries require codecListener to be a
     * CodecMenuHandler, whose target receives the new mode. The record item runs its action and
     * refreshes its title, then still falls through to return false.
     */
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (codecListener != null) {
            if (id == R.id.menu_codec_hardware) {
                ((CodecMenuHandler) codecListener).target.setCodecMode(PlayerSettings.CodecMode.HARDWARE);
                return true;
            }

            if (id == R.id.menu_codec_hardware_plus) {
                ((CodecMenuHandler) codecListener).target.setCodecMode(PlayerSettings.CodecMode.HARDWARE_PLUS);
                return true;
            }

            if (id == R.id.menu_codec_software) {
                ((CodecMenuHandler) codecListener).target.setCodecMode(PlayerSettings.CodecMode.SOFTWARE);
                return true;
            }
        }

        // Subtitle and audio-track items are consumed only when the host supplied a listener; the
        // audio path then runs the visibility update with remove=false.
        if (id == R.id.menu_subtitles && subtitlesListener != null) {
            subtitlesListener.onMenuItemClick(item);
            return true;
        }

        if (id == R.id.menu_audio_track && audioTrackListener != null) {
            audioTrackListener.onMenuItemClick(item);
            runAudioTrackAction(false);
            return true;
        }

        // The new favorite value is the inverse of the item's checked state. A state object is
        // created on first use, so the icon can update before the host ever sets one.
        if (id == R.id.menu_favorite) {
            if (favoriteState == null) {
                favoriteState = new MediaControllerView.FavoriteState();
            }

            boolean checked = !item.isChecked();
            favoriteState.favorite.set(checked);
            updateFavoriteIcon();
            saveFavoriteState(checked);
            return true;
        }

        // Home is always consumed, even with no listener set.
        if (id == android.R.id.home) {
            if (homeClickListener != null) {
                homeClickListener.onClick(this);
            }

            return true;
        }

        if (id == R.id.menu_recording && recordingAction != null) {
            recordingAction.run();
            updateRecordingMenu();
        }

        return false;
    }

    @MainThread
    public void setPlaybackVisible(boolean visible) {
        overlayHelper.setVisible(visible);
    }

    /**
     * Shows the channel's display name and icon and clears the program info until progress
     * supplies a program. Play/pause and the progress bar are disabled for channels flagged by the
     * PlayCommands check. progressBar must already exist, which the constructor ensures.
     */
    @MainThread
    public void showChannel(ChannelOptions channel) {
        String channelName = FileUtils.getDisplayName(activity, channel);
        titleView.setText(channelName);
        IconLoader.getInstance(getContext()).loadIcon(channel.getName(),
                channel.getIconId(), iconView);

        // The action bar title duplicates the channel name only in the compact layout.
        if (actionBar != null && FileUtils.isCompactLayout(activity)) {
            actionBar.setTitle(channelName);
        }

        updateProgramInfo(null);

        boolean currentPlay = !PlayCommands.isLaLiga(channel);
        pauseButton.setEnabled(currentPlay);
        progressBar.setEnabled(currentPlay);
    }

    /**
     * Maps player events by ordinal onto view updates. Several cases fall through, so one event
     * does its own step and then the next case's.
     */
    private class PlayerEventHandler implements PlayerEventListener {

        @Override
        public void onPlayerEvent(PlayerEvent event) {
            // Events are identified by their position in PlayerEvent
            switch (event.ordinal()) {
                // Navigation controls are hidden for a current channel with a negative number;
                // with no service or no command they stay visible.
                case 3:
                    boolean hide = false;
                    PlaybackService service = PlaybackServiceConnector.getService();
                    if (service != null) {
                        PlayCommand command = service.getCurrentCommand();
                        hide = command != null && command.getChannelOptions().getNumber() < 0;
                    }

                    setNavVisible(!hide);
                    break;
                // Shows the pause icon and refreshes the record item.
                case 4:
                    setPlayPauseIcon(true);
                    updateRecordingMenu();
                    break;
                // Ends any drag and resets the seek step, refreshes the record item, then falls
                // into the next case to show the play icon.
                case 6:
                    seekListener.applyKeyIncrement(progressBar);
                    updateRecordingMenu();
                    // fall through
                case 5:
                    setPlayPauseIcon(false);
                    break;
                // Restarts the progress loop and shows the pause icon.
                case 12:
                    showAndScheduleUpdates();
                    setPlayPauseIcon(true);
                    break;
                // Both cases enter the recording layout; the first also refreshes the record item
                // before falling through.
                case 16:
                    updateRecordingMenu();
                    // fall through
                case 15:
                    applyRecordingState(MediaControllerView.this, true);
                    break;
                // Leaves the recording layout and restores the controls and codec menu.
                case 17:
                    applyRecordingState(MediaControllerView.this, false);
                    break;
                // These two cases disable and enable the aspect ratio button.
                case 19:
                    aspectRatioButton.setEnabled(false);
                    break;
                case 20:
                    aspectRatioButton.setEnabled(true);
                    break;
                // The first resets drag state and seek step, then both run one progress tick at
                // once and run the hide callback.
                case 22:
                    seekListener.applyKeyIncrement(progressBar);
                    // fall through
                case 21:
                    progressUpdater.run();
                    runHideCallback();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches the codec and cast state, then rebuilds the codec submenu when the menu exists. The
     * submenu shows when there is a codec and either no cast session or cast transcoding is
     * enabled. It returns early when the submenu is attached and neither input changed.
     */
    public void updateCodecMenu(PlayerSettings.CodecMode codec) {
        boolean chromecast = ChromecastService.getInstance(activity).isConnected();
        if (codecState != null) {
            if (codecState.menuAttached && codecState.codec == codec && codecState.chromecast == chromecast) {
                return;
            }
        } else {
            codecState = new CodecState();
        }
        // Stored even when the menu is missing, so inflateMenu can rebuild from these values
        // later.
        codecState.codec = codec;
        codecState.chromecast = chromecast;

        if (optionsMenu == null) {
            return;
        }

        boolean showCodecMenu = codec != null &&
                (!chromecast || AppPreferences.getInstance(activity).isCastTranscodingEnabled());

        // An existing submenu is always removed before rebuilding, so at most one codec entry is
        // ever in the menu.
        if (codecSubMenu != null) {
            optionsMenu.removeItem(R.id.menu_codec);
            codecSubMenu = null;
            codecState.menuAttached = false;
        }

        if (!showCodecMenu) {
            return;
        }

        // Added to the settings group at order 1 with an empty title; the checked mode below sets
        // the title.
        codecState.menuAttached = true;
        codecSubMenu = optionsMenu.addSubMenu(R.id.group_settings, R.id.menu_codec, 1, "");
        MenuItemCompat.setShowAsAction(codecSubMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);

        codecSubMenu.add(0, R.id.menu_codec_hardware, 0, R.string.codec_hardware);
        // The hardware-plus entry exists only without a cast session, so findItem for it can
        // return null.
        if (!chromecast) {
            codecSubMenu.add(0, R.id.menu_codec_hardware_plus, 0, R.string.codec_hardware_plus);
        }
        codecSubMenu.add(0, R.id.menu_codec_software, 0, R.string.codec_software);
        // Group 0 is made exclusive-checkable, and all entries are unchecked before the current
        // mode is checked.
        codecSubMenu.setGroupCheckable(0, true, true);

        TintUtils.tintMenuItem(codecSubMenu.getItem(), getContext(), getContext());

        MenuItem menuCodecHardware = codecSubMenu.findItem(R.id.menu_codec_hardware);
        MenuItem menuCodecHardwarePlus = codecSubMenu.findItem(R.id.menu_codec_hardware_plus);
        MenuItem menuCodecSoftware = codecSubMenu.findItem(R.id.menu_codec_software);

        menuCodecHardware.setChecked(false);
        if (menuCodecHardwarePlus != null) {
            menuCodecHardwarePlus.setChecked(false);
        }
        menuCodecSoftware.setChecked(false);

        // Ordinal 1 checks hardware, ordinal 2 checks hardware plus, and ordinal 3 checks
        // software. Any other ordinal leaves nothing checked and the title empty.
        switch (codec.ordinal()) {
            case 1:
                menuCodecHardware.setChecked(true);
                codecSubMenu.getItem().setTitle(R.string.codec_hardware);
                break;
            // While casting, hardware plus has no entry, so it falls through and shows software as
            // checked.
            case 2:
                if (!chromecast) {
                    if (menuCodecHardwarePlus != null) {
                        menuCodecHardwarePlus.setChecked(true);
                    }
                    codecSubMenu.getItem().setTitle(R.string.codec_hardware_plus);
                    break;
                }
                // no break
            case 3:
                menuCodecSoftware.setChecked(true);
                codecSubMenu.getItem().setTitle(R.string.codec_software);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the favorite state only when it differs by value, and redraws the icon only if the
     * menu item exists.
     */
    @MainThread
    public void setFavoriteState(FavoriteState favoriteState) {
        if (!IptvUtils.objectsEqual(favoriteState, this.favoriteState)) {
            this.favoriteState = favoriteState;
            if (favoriteItem != null) {
                updateFavoriteIcon();
            }
        }
    }

    /**
     * A new focus listener is created each time, but it is only registered through
     * setFocusListenerEnabled.
     */
    public void setHideCallback(Runnable hideCallback) {
        this.hideCallback = hideCallback;
        focusChangeListener = new ControllerFocusListener(this);
    }

    /**
     * Wires the host's handlers in one call. Aspect and channel clicks go straight to their
     * buttons; the menu handlers, codec listener, host and record action are kept for
     * handleMenuItem and saveFavoriteState.
     */
    public void setMenuListeners(View.OnClickListener aspectRatioButtonListener,
                                 MenuItem.OnMenuItemClickListener audioTrackListener,
                                 CodecSelectionListener codecSelectionListener,
                                 MenuItem.OnMenuItemClickListener subtitlesListener,
                                 View.OnClickListener channelsClickListener,
                                 PlaybackHost playbackHost,
                                 Runnable recordingAction) {
        aspectRatioButton.setOnClickListener(aspectRatioButtonListener);
        this.audioTrackListener = audioTrackListener;
        this.codecListener = codecSelectionListener;
        this.subtitlesListener = subtitlesListener;
        channelsView.setOnClickListener(channelsClickListener);
        this.playbackHost = playbackHost;
        this.recordingAction = recordingAction;
    }

    /**
     * The exit action and the action for a channel picked on the controller.
     */
    public void setClickListeners(View.OnClickListener exitClickListener,
                                  androidx.core.util.Consumer<ChannelOptions> channelListener) {
        this.exitClickListener = exitClickListener;
        this.channelListener = channelListener;
    }

    /**
     * Called by handleMenuItem for the home item; null makes home a no-op.
     */
    public void setHomeClickListener(View.OnClickListener homeClickListener) {
        this.homeClickListener = homeClickListener;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the control bar keeps its layout.
     */
    public void setNavVisible(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        channelsView.setVisibility(visibility);
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
    }

    /** Play/pause key: does what the play/pause button does. */
    public void togglePlayback() {
        onViewClick(pauseButton);
    }

    /** Play and pause keys. */
    public void setPaused(boolean paused) {
        PlaybackService service = PlaybackServiceConnector.getService();
        if (service == null)
            return;
        if (paused)
            service.requirePlayer().pause();
        else
            service.requirePlayer().resume();
    }

    /**
     * Stores the listeners, updates the enabled state and always makes both buttons visible,
     * undoing an earlier setNavVisible(false).
     */
    public void setNavListeners(View.OnClickListener next, View.OnClickListener prev) {
        this.nextClickListener = next;
        this.prevClickListener = prev;
        updateNavButtons();

        nextButton.setVisibility(VISIBLE);
        prevButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the text and replaces any pending hide with a new 1500 ms one, so only the latest
     * message controls the timeout.
     */
    @SuppressWarnings("MethodOnlyUsedFromInnerClass")
    public void showSeekMessage(String text) {
        seekMessageView.setText(text);
        seekMessageView.setVisibility(VISIBLE);
        if (messageHandler.hasMessages(1)) {
            messageHandler.removeMessages(1);
        }
        messageHandler.sendEmptyMessageDelayed(1, 1500);
    }

    /**
     * This method must only be called on the UI thread.
     */
    @MainThread
    public void updateProgress(ProgressState progressState) {
        // The seek bar is used only when progress is both visible and seekable; during recording
        // selectProgressBar still forces the plain bar.
        selectProgressBar(progressState.visible && progressState.seekable);

        progressContainer.setVisibility(progressState.visible ? VISIBLE : INVISIBLE);
        // When progress is hidden and the gesture overlay shows without focus inside this view,
        // focus moves to the channels button.
        if (!progressState.visible) {
            currentTimeView.setText("");
            endTimeView.setText("");

            if (isGestureActive() && !this.hasFocus()) {
                channelsView.requestFocus();
            }
        }

        // The texts from the state are applied either way, replacing the blanks set just above.
        currentTimeView.setText(progressState.currentTimeText);
        endTimeView.setText(progressState.endTimeText);

        // To allow dragging the seekbar
        if (seekListener.isDragging()) return;

        // Skipped while dragging, so an update does not pull the thumb away from the user.
        int total = progressState.duration;
        progressBar.setMax(total);
        // A fixed key step of 10000 units applies once the duration exceeds that amount.
        if (progressState.duration > 10000 && progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setKeyProgressIncrement(10000);
        }
        progressBar.setProgress(progressState.position);
        progressBar.setVisibility(VISIBLE);

        // The secondary bar mirrors the same position and duration.
        if (secondaryProgressBar != null) {
            secondaryProgressBar.setMax(progressState.duration);
            secondaryProgressBar.setProgress(progressState.position);
        }
    }

    /**
     * Shows or hides the toolbar, the control bar and the whole view together.
     */
    @MainThread
    public void setOverlayEnabled(boolean overlayEnabled) {
        toolbarOverlayHelper.setVisible(overlayEnabled);
        seekOverlayHelper.setVisible(overlayEnabled);
        overlayHelper.setVisible(overlayEnabled);
    }

    /**
     * Sets callbacks for when the whole view's overlay finishes showing or hiding.
     */
    public void setGestureActions(Runnable onShow, Runnable onHide) {
        overlayHelper.setOnShown(onShow);
        overlayHelper.setOnHidden(onHide);
    }

    /**
     * Marks the loop as running and queues one tick; progressUpdater then schedules itself.
     */
    @MainThread
    public void showAndScheduleUpdates() {
        visibleFlag.set(true);
        post(progressUpdater);
    }

    /**
     * Creates a service source for the activity, registers the play/pause toggle consumer and
     * posts a refresh runnable for this view.
     */
    public void observeSettings() {
        ActivityServiceSource.create(activity)
                .observe(PlayPauseToggleConsumer.INSTANCE)
                .post(new ControllerRefreshRunnable(this));
    }

    /**
     * Applies the audio-track visibility change at once when the menu item exists; otherwise it
     * stores the change for inflateMenu.
     */
    public void runAudioTrackAction(boolean remove) {
        Runnable action = new ControllerVisibilityRunnable(this, remove);
        if (audioTrackItem != null) {
            action.run();
        } else {
            pendingAudioTrackAction = action;
        }
    }

    /**
     * true shows the pause icon (playing) and false shows the play icon.
     */
    public void setPlayPauseIcon(boolean playing) {
        if (playing) {
            pauseButton.setImageResource(R.drawable.ic_pause_white_36dp);
        } else {
            pauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    /**
     * Disabling hides the subtitle item if it exists. Enabling subscribes
     * MediaControllerStateConsumer to the controller state mapped by PlayerStateFunction.
     */
    public void updateSubtitlesMenu(boolean enabled) {
        if (!enabled) {
            if (subtitlesItem != null) {
                subtitlesItem.setVisible(false);
            }
        } else {
            settingsObserver.transform(PlayerStateFunction.INSTANCE)
                    .subscribe(new MediaControllerStateConsumer(this));
        }
    }

    /**
     * The first key-down of any key other than volume or camera runs the hide callback. The event
     * is then dispatched normally, so this never consumes a key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean volumeKey =
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                        keyCode == KeyEvent.KEYCODE_CAMERA;
        if (uniqueDown && !volumeKey) {
            runHideCallback();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports this class's own name to accessibility services instead of the FrameLayout name.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return MediaControllerView.class.getName();
    }

    /**
     * Registers the play consumer while recording and the player-release consumer otherwise, then
     * posts a refresh runnable for this view.
     */
    public void observeRecordingState(boolean recording) {
        ActivityServiceSource.create(activity)
                .observe(recording ? PlayConsumer.INSTANCE : PlayerReleaseConsumer.INSTANCE)
                .post(new ControllerRefreshRunnable(this));
    }

    /**
     * Visibility state of the control bar fader, as reported by FadeController.
     */
    public int getOverlayState() {
        return seekOverlayHelper.getVisibilityState();
    }

    /**
     * Registers the progress binder and observes the playback service connection while the view is
     * in a window; onDetachedFromWindow undoes both.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controllerHelper.register();
        PlaybackServiceConnector.observeService(activity, new ControllerServiceConsumer(this));
    }

    /**
     * Rereads the theme's action bar height and the toolbar title and subtitle text styles for the
     * new configuration. A zero value means the attribute was not found, and that setting is left
     * as it is.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup toolbar = this.toolbar;
        // The toolbar is set in the constructor, but the check keeps this safe if a configuration
        // change arrives first.
        if (toolbar == null) return;

        Context context = toolbar.getContext();

        TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int minHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();

        if (minHeight != 0) {
            this.toolbar.setMinimumHeight(minHeight);
        }

        typedArray = context.obtainStyledAttributes(
                R.style.Widget_AppCompat_Toolbar,
                new int[]{R.attr.titleTextAppearance});
        int titleTextAppearance = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        if (titleTextAppearance != 0) {
            this.toolbar.setTitleTextAppearance(context, titleTextAppearance);
        }

        typedArray = context.obtainStyledAttributes(
                R.style.Widget_AppCompat_Toolbar,
                new int[]{R.attr.subtitleTextAppearance});
        int subtitleTextAppearance = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        if (subtitleTextAppearance != 0) {
            this.toolbar.setSubtitleTextAppearance(context, subtitleTextAppearance);
        }
    }

    /**
     * Unregisters the progress binder, and drops a pending seek-message hide so it cannot run
     * after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controllerHelper.unregister();
        PlaybackServiceConnector.observeService(activity, new ControllerBindConsumer(this));
        messageHandler.removeMessages(1);
    }

    /**
     * Returning false lets touches pass through to the views behind the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Trackball movement runs the hide callback but does not consume the event.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        runHideCallback();
        return false;
    }

    /**
     * Removing the listener first keeps it registered at most once, whatever the previous state.
     * Nothing happens before setHideCallback has created the listener.
     */
    public void setFocusListenerEnabled(boolean enabled) {
        if (focusChangeListener == null) return;

        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnGlobalFocusChangeListener(focusChangeListener);

        if (enabled) {
            observer.addOnGlobalFocusChangeListener(focusChangeListener);
        }
    }

    public boolean isOverlayVisible() {
        return overlayHelper.isVisible();
    }

    /**
     * Enables or disables the buttons and makes them focusable when enabled, and touch-mode
     * focusable on devices with key navigation. Prev and next also need a listener. The aspect
     * button stays disabled while casting.
     */
    @Override
    @Deprecated
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        nextButton.setEnabled(enabled && nextClickListener != null);
        prevButton.setEnabled(enabled && prevClickListener != null);
        if (ChromecastService.getInstance(activity).isConnected()) {
            aspectRatioButton.setEnabled(false);
        } else {
            aspectRatioButton.setEnabled(enabled);
        }

        if (enabled) {
            channelsView.setFocusable(true);
            pauseButton.setFocusable(true);
            nextButton.setFocusable(true);
            prevButton.setFocusable(true);
            aspectRatioButton.setFocusable(true);

            if (DeviceUtils.hasKeyNavigation(activity)) {
                channelsView.setFocusableInTouchMode(true);
                pauseButton.setFocusableInTouchMode(true);
                nextButton.setFocusableInTouchMode(true);
                prevButton.setFocusableInTouchMode(true);
                aspectRatioButton.setFocusableInTouchMode(true);
            }
        }

        // Runs after the enabled state is applied, so a flagged current channel disables
        // play/pause and progress even when enabled is true.
        PlayCommand command = App.getInstance().getCurrentChannel();
        if (command != null) {
            boolean currentPlay = !PlayCommands.isLaLiga(command.getChannelOptions());
            pauseButton.setEnabled(currentPlay);
            progressBar.setEnabled(currentPlay);
        }
    }

    /**
     * True while the control bar overlay is visible.
     */
    public boolean isGestureActive() {
        return seekOverlayHelper.isVisible();
    }

    /**
     * Stops the progress loop only while the control bar overlay is visible; it is the control
     * bar's on-hidden callback.
     */
    public void hideProgressUpdates() {
        if (isGestureActive()) {
            visibleFlag.set(false);
            try {
                removeCallbacks(progressUpdater);
            } catch (IllegalArgumentException e) {
                Log.w("MediaController", "already removed");
            }
        }
    }

    /**
     * Any controller click, including play/pause, posts the same play/pause toggle as
     * observeSettings; the clicked view is not inspected.
     */
    public void onViewClick(View view) {
        ActivityServiceSource.create(activity)
                .observe(PlayPauseToggleConsumer.INSTANCE)
                .post(new ControllerRefreshRunnable(this));
    }

    /**
     * Undoes the listener registration made by attachPlayer.
     */
    public void detachPlayer(@NonNull PlaybackService service) {
        service.removeEventListener(playerEventHandler);
    }

    /**
     * Handles seek bar dragging and key seeking. Its dragging flag pauses the progress loop and
     * blocks updateProgress until the drag ends.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private boolean dragging;
        /**
         * Supplies a growing key step as seeking continues; reset returns it to its starting step.
         */
        private final SeekStepper stepper = new SeekStepper(new int[]{10000, 20, 30000, 50, 60000});

        boolean isDragging() {
            return dragging;
        }

        /**
         * Ends the drag and restores the initial key step; player events call it as well as touch
         * release.
         */
        public void applyKeyIncrement(ProgressBar bar) {
            dragging = false;
            if (bar instanceof SeekBar) {
                ((SeekBar) bar).setKeyProgressIncrement(stepper.reset());
            }
        }

        /**
         * Only user changes seek. Each change is clamped by the progress controller, pauses
         * updates through onStartTrackingTouch (key presses never call it otherwise), advances the
         * key step and seeks at once.
         */
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            int position = timelineHelper.limitSeekProgress(bar, progress, System.currentTimeMillis());
            onStartTrackingTouch(bar);
            dragging = true;
            bar.setKeyProgressIncrement(stepper.next(position));
            timelineHelper.seek(position, System.currentTimeMillis());
        }

        /**
         * Runs the hide callback and stops the progress loop, so the thumb is not overwritten
         * during the drag; it also resets the progress controller.
         */
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            runHideCallback();
            dragging = true;
            stopProgressUpdates(MediaControllerView.this);
            timelineHelper.reset();
        }

        /**
         * Restores the key step, syncs the play/pause icon with the player when bound, then
         * restarts the progress loop that onStartTrackingTouch stopped.
         */
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            applyKeyIncrement(bar);
            PlaybackService service = PlaybackServiceConnector.getService();
            if (service != null) {
                setPlayPauseIcon(service.requirePlayer().isPlaying());
            }
            runHideCallback();
            showAndScheduleUpdates();
        }
    }
}
