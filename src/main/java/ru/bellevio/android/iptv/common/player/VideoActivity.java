/*
 * Full-screen video player screen that drives a shared playback service, opens play commands taken
 * from intents or channel picks, and mirrors player events in its overlays. onCreate gets the
 * service from PlaybackServiceConnector and finishes at once if there is none; otherwise it
 * registers itself with the service, and onNewIntent turns each intent into a command that
 * openSource hands to an external player, a fallback or the service. A main-looper handler with
 * three message codes times the progress display, the hiding of the info overlay and the hiding of
 * errors, and overlayMode records which kind of info text is up. Lifecycle callbacks forward to
 * the service and add or remove the cast and connectivity listeners, and onDestroy undoes the
 * registrations made in onCreate.
 */
package ru.bellevio.android.iptv.common.player;

import OnlineTV.iptv.R;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.google.android.gms.cast.framework.Session;

import java.net.URISyntaxException;
import java.util.Collections;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.chromecast.CastSessionAdapter;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.icon.IconLoader;
import ru.bellevio.android.iptv.common.icon.IconUrlResolver;
import ru.bellevio.android.iptv.common.loader.ChannelLoader;
import ru.bellevio.android.iptv.common.player.dialogs.ChannelNumberDialogFragment;
import ru.bellevio.android.iptv.common.player.dialogs.VideoSettingsDialogFragment;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;
import ru.bellevio.android.iptv.common.player.external.ExternalPlayback;
import ru.bellevio.android.iptv.common.player.external.PlaybackFallback;
import ru.bellevio.android.iptv.common.player.libvlc.ChromecastConnector;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlaybackController;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayCommands;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.recording.StartRecordDialog;
import ru.bellevio.android.iptv.common.player.slide.ActionBarUtils;
import ru.bellevio.android.iptv.common.player.slide.FadeController;
import ru.bellevio.android.iptv.common.player.tvg.CurrentProgramHolder;
import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.DeviceUtils;
import ru.bellevio.android.iptv.common.util.FontScaler;
import ru.bellevio.android.iptv.common.util.InetReceiver;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

public class VideoActivity extends AppCompatActivity implements ChannelPlayer, PlayerHost,
        ChannelNumberDialogFragment.Listener, PlayerHost.FragmentManagerOwner,
        PlayerEventListener {

    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Surface which hosts subtitles.
     */
    private SurfaceView subtitlesSurface;

    /**
     * View which hosts subtitle text.
     */
    private TextView subtitlesText;

    /**
     * Built in onCreate around the surfaces frame; playback start and the generic error path call
     * hidePauseFrame on it, and other code reaches it through getSurfaceManager.
     */
    private VideoSurfaceController surfaceManager;

    /**
     * Found in the layout by the player_ui_container id during onCreate; most methods below call
     * it without a null check, so they need onCreate to have run.
     */
    protected MediaControllerFragment mediaController;

    /**
     * Overlay holding the info text.
     */
    private View overlayInfo;

    /**
     * Text view of the info overlay.
     */
    private TextView overlayTextInfo;
    /**
     * Title shown over the background overlay.
     */
    private TextView overlayTitle;
    /**
     * Shared by every error helper: resetOverlay makes it visible, clearErrorTitle hides and
     * empties it, and clearErrorTitleWhenIdle does the same only when no MESSAGE_HIDE_ERROR is
     * queued.
     */
    private TextView errorTitle;
    /**
     * Full-screen image.
     */
    private ImageView overlayBackgroundImage;
    /**
     * Full-screen overlay.
     */
    private FrameLayout overlayBackground;

    private FrameLayout container;
    /**
     * Shown by MESSAGE_SHOW_CONTROLLER and hidden by showOverlayIfNeeded; showOverlayText checks
     * whether it is visible before showing a playback message.
     */
    private View progressContainer;
    /**
     * Inflated together with overlayInfo and overlayTextInfo from the view stub on the first
     * showOverlayText call, so it stays null until then.
     */
    private ProgressBar progressOverlay;

    /**
     * No delay.
     */
    public static final int NO_VALUE = 0;

    /**
     * Handler message codes; the handler only compares them with each other, so each just has to
     * be distinct.
     */
    private static final int MESSAGE_HIDE_INFO = 5;

    private static final int MESSAGE_SHOW_CONTROLLER = 2;

    private static final int MESSAGE_HIDE_ERROR = 6;

    /**
     * Created from the support fragment manager when the field is initialised; onResume and
     * onPause pass each resume and pause to it, and getDialogManager exposes it.
     */
    private final DeferredDialogManager dialogManager = new DeferredDialogManager(getSupportFragmentManager());

    /**
     * Cancelled when player event ordinal 6 arrives and given the channel's playlist id, database
     * url and name when ordinal 12 arrives.
     */
    private DelayedMessenger recentScheduler;

    /**
     * Set by showOverlayText and put back to NO_OVERLAY by hideOverlayInfo; showOverlayIfNeeded
     * and MESSAGE_SHOW_CONTROLLER read it to decide whether the info overlay belongs on screen.
     */
    private int overlayMode = NO_OVERLAY;

    /**
     * Current controls mode.
     */
    private static final int NO_OVERLAY = 1;
    /**
     * showInfoMessage uses PLAYBACK_OVERLAY for short track messages, and showProgressOverlay uses
     * PROGRESS_OVERLAY for text with a progress bar such as the volume level.
     */
    private static final int PLAYBACK_OVERLAY = 2;
    private static final int PROGRESS_OVERLAY = 3;

    /**
     * Set when picture-in-picture is left; the next finish() call clears it and relaunches the
     * main activity task instead of finishing normally.
     */
    private boolean restartPending;

    /**
     * Bound to the main looper, so every message below runs on the UI thread, where the views may
     * be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Shows the progress area. The error is cleared only when no timed hide is
                // pending, and the info overlay is hidden only when it holds a playback message,
                // so a volume or progress overlay stays visible.
                case MESSAGE_SHOW_CONTROLLER:
                    // Ensure that error is hidden.
                    clearErrorTitleWhenIdle();
                    // Show progress.
                    progressContainer.setVisibility(View.VISIBLE);
                    // Hide the playback overlay.
                    if (overlayMode == PLAYBACK_OVERLAY) {
                        overlayInfo.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_HIDE_INFO:
                    hideOverlayInfo();
                    break;
                case MESSAGE_HIDE_ERROR:
                    clearErrorTitle(VideoActivity.this);
                    break;
            }
            // Returning true marks every message as handled, unknown codes included, so none
            // reaches a default handler.
            return true;
        }
    });

    /**
     * Assigned in onCreate before updateOrientation, which calls isConnected on it, so that order
     * must be kept.
     */
    private @Nullable ChromecastService chromecastService;
    /**
     * Fade wrappers around the two display-cutout side views; setFullscreen shows them only when
     * not fullscreen, and only on API 28 and up.
     */
    private FadeController leftCutoutDecor;
    private FadeController rightCutoutDecor;

    @MainThread
    private void clearErrorTitleWhenIdle() {
        if (!handler.hasMessages(MESSAGE_HIDE_ERROR)) {
            errorTitle.setVisibility(View.GONE);
            errorTitle.setText("");
        }
    }

    /**
     * Cast state detection.
     */
    private final com.google.android.gms.cast.framework.SessionManagerListener castCallback =
            new CastSessionAdapter() {

        // When a cast session starts, the cast overlay is shown, orientation is unlocked through
        // updateOrientation and the options menu is rebuilt; onSessionEnded reverses the overlay
        // and re-reads the orientation preference.
        @Override
        protected void onSessionStarted(Session session) {
            updateCastState(true);
            updateOrientation();
            supportInvalidateOptionsMenu();
        }

        @Override
        protected void onSessionEnded() {
            updateCastState(false);
            updateOrientation();
            supportInvalidateOptionsMenu();
        }
    };

    @Nullable
    private PlaybackService playbackService;
    private PlaybackStatusTracker playbackTracker;

    /**
     * Once a service is attached, prefers the application's current channel. If there is no
     * service or no current channel, it parses the activity's intent, which onNewIntent keeps up
     * to date. getChannelId treats a null result as -1.
     */
    final PlayCommand getCurrentSource() {
        if (playbackService != null) {
            final PlayCommand command = App.getInstance().getCurrentChannel();
            if (command != null) {
                return command;
            }
        }
        return PlayCommands.fixHeaders(PlayCommand.parseIntent(getIntent()));
    }

    /**
     * Observes current program state.
     */
    private final Observer playerObserver = new VideoActivityObserver(this);

    /**
     * The command's channel options are saved as the last channel. The channel that is still
     * current is saved as the previous one before playback switches, so the preference holds the
     * channel being replaced.
     */
    private void openSource(@NonNull final PlayCommand command) {
        final Uri uri = command.getUri();

        final AppPreferences preferences = AppPreferences.getInstance(this);
        preferences.setLastChannel(command.getChannelOptions());

        final PlayCommand currentCommand = App.getInstance().getCurrentChannel();
        if (currentCommand != null) {
            ChannelOptions channelOptions = currentCommand.getChannelOptions();
            if (channelOptions != null) {
                preferences.setPreviousChannel(channelOptions.getNumber(),
                        channelOptions.getPlaylistId());
            }
        }

        // Uris meant for an external player never reach the service. If the launch fails, pending
        // progress is cancelled and the error handler runs. Every branch schedules the channel
        // list to scroll-hide.
        if (ExternalPlayback.isExternal(uri)) {
            if (!ExternalPlayback.launch(this, command)) {
                postControlsMessage(false, NO_VALUE);
                runOnUiThread(showError(new PlaybackErrorHandler()));
            }
            mediaController.scheduleScrollHide();
            return;
        }

        // When no fallback takes the command, the background overlay is refreshed and
        // PlaybackStartConsumer receives the command once the service becomes available.
        if (PlaybackFallback.tryFallback(this, command)) {
            mediaController.scheduleScrollHide();
        } else {
            runOnUiThread(showBackground());
            mediaController.scheduleScrollHide();
            PlaybackServiceConnector.observeService(this, new PlaybackStartConsumer(command));
        }
    }

    /**
     * Handling of full screen gestures.
     */
    private GestureHandler gestureController;
    /**
     * Registered with ScopedObjectRegistry in onCreate for the settings dialog. With no current
     * channel the getters return defaults, scale 100 and aspect ratio null, and the setters do
     * nothing.
     */
    private final VideoSettingsDialogFragment.SettingsProvider videoSettingsListener =
            new VideoSettingsDialogFragment.SettingsProvider() {

        @Override
        public int getScale() {
            PlayCommand command = App.getInstance().getCurrentChannel();
            if (command == null) {
                return 100;
            }
            return command.getChannelOptions().getVideoOptions().getScale();
        }

        @Override
        public void setScale(int scale) {
            PlayCommand command = App.getInstance().getCurrentChannel();
            if (command == null) {
                return;
            }
            final ChannelOptions channelOptions = command.getChannelOptions();
            final PlayerSettings settings = channelOptions.getVideoOptions();
            if (scale == settings.getScale()) {
                return;
            }
            settings.setScale(scale);
            // Picture scale is scale / 100, so 150 gives 1.5. The value is stored per channel
            // under "scale".
            playbackService.requirePlayer().setScale(scale / 100.0f);

            ChannelDbHelper channelDbHelper = new ChannelDbHelper(VideoActivity.this);
            channelDbHelper.setSortField(channelOptions.getDbUrl(), "scale", scale);
        }

        @Override
        public PlayerSettings.AspectRatio getAspectRatio() {
            PlayCommand command = App.getInstance().getCurrentChannel();
            if (command == null) {
                return null;
            }
            return command.getChannelOptions().getVideoOptions().getAspectRatio();
        }

        @Override
        public void setAspectRatio(@NonNull PlayerSettings.AspectRatio aspectRatio) {
            PlayCommand command = App.getInstance().getCurrentChannel();
            if (command == null) {
                return;
            }
            ChannelOptions channelOptions = command.getChannelOptions();
            PlayerSettings settings = channelOptions.getVideoOptions();
            if (aspectRatio == settings.getAspectRatio()) {
                return;
            }
            // Reset scale to 100.
            setScale(100);
            settings.setAspectRatio(aspectRatio);
            playbackService.requirePlayer().setOutputView(aspectRatio);

            ChannelDbHelper channelDbHelper = new ChannelDbHelper(VideoActivity.this);
            channelDbHelper.setSortField(channelOptions.getDbUrl(), "aspect_ratio", aspectRatio.getValue());
        }

        @NonNull
        @Override
        public AppPreferences.ClockMode getClockMode() {
            return AppPreferences.getInstance(VideoActivity.this).getClockMode();
        }

        @Override
        public void setClockMode(@NonNull AppPreferences.ClockMode clockMode) {
            AppPreferences.getInstance(VideoActivity.this).setClockMode(clockMode);
        }
    };

    /**
     * Receives connectivity changes.
     */
    private final Consumer connectivityListener = new ActivityBooleanConsumer(this);

    /**
     * Lets other components replace the service reference; many methods below call requirePlayer
     * on it without a null check.
     */
    public void setPlaybackService(PlaybackService playbackService) {
        this.playbackService = playbackService;
    }

    /**
     * Hides overlay information after timeout.
     */
    @MainThread
    public final void hideOverlayInfo() {
        // Acts only while the overlay is visible, so a repeated hide message does not replay the
        // fade. The mode is reset first, so showOverlayIfNeeded will not bring the overlay back.
        if (overlayInfo != null && overlayInfo.getVisibility() == View.VISIBLE) {
            overlayMode = NO_OVERLAY;
            overlayInfo.startAnimation(AnimationUtils.loadAnimation(
                    VideoActivity.this, android.R.anim.fade_out));
            overlayInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        Context localizedContext = appPreferences.getLanguageLocale().wrapContext(base);
        super.attachBaseContext(FontScaler.applyFontScale(localizedContext));
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The player always uses the night theme.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // Cast state detection.
        chromecastService = ChromecastService.getInstance(this);

        // Runs before super.onCreate, so the requested orientation is already set when the window
        // content is created.
        updateOrientation();

        super.onCreate(savedInstanceState);

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Compute screen configuration.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Width is the longer side and height the shorter, whatever the current rotation; a
        // 1080x2340 portrait screen gives width 2340 and height 1080, and the orientation travels
        // separately in the config.
        int width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        final Configuration configuration = getResources().getConfiguration();
        GestureHandler.ScreenConfig screenConfig =
                new GestureHandler.ScreenConfig(displayMetrics, width, height, configuration.orientation);

        // Add touch listener for full-screen gestures.
        gestureController = new GestureHandler(this, this, screenConfig, ActionBarUtils.isRtlLayout(),
                new ActivityPlayerSupplier(this));

        // Delegate video settings methods to activity.
        ScopedObjectRegistry.putForActivity(this, VideoSettingsDialogFragment.SettingsProvider.class, videoSettingsListener);
        ScopedObjectRegistry.putForActivity(this, VideoSettingsDialogFragment.BrightnessControl.class, gestureController);

        // Retrieve saved brightness from preferences
        float currentBrightness = AppPreferences.getInstance(this).getVideoPlayerBrightness();
        // BRIGHTNESS_OVERRIDE_NONE means no override, so a saved value equal to it leaves the
        // system brightness alone; any other saved value is applied to this window.
        if (Float.compare(currentBrightness, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) != 0) {
            IptvUtils.setScreenBrightness(this, currentBrightness);
        }

        // The layout has to be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_video_player);

        // Manages information about program on screen.
        recentScheduler = new DelayedMessenger(this);
        playbackTracker = new PlaybackStatusTracker(this);

        overlayTitle = findViewById(R.id.overlay_title);
        errorTitle = findViewById(R.id.error_title);
        overlayBackgroundImage = findViewById(R.id.overlay_background_image);
        overlayBackground = findViewById(R.id.overlay_background);
        container = findViewById(R.id.container);

        FrameLayout surfacesFrame = findViewById(R.id.surfaces_frame);
        surfaceManager = new VideoSurfaceController(this, surfacesFrame);

        mediaController = (MediaControllerFragment) getSupportFragmentManager().findFragmentById(R.id.player_ui_container);

        subtitlesSurface = findViewById(R.id.subtitles_surface);
        // Puts the subtitle surface above the video surface, and the translucent pixel format lets
        // the video show through where nothing is drawn.
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        subtitlesText = findViewById(R.id.subtitles_text);

        progressContainer = findViewById(R.id.progress_container);

        // Restore saved state.
        if (savedInstanceState != null) {
            // Restores the application's playback state before the service lookup and the intent
            // handling that read it.
            App.getInstance().restoreState(savedInstanceState);
        }

        // The service must already exist. Without it the activity returns RESULT_CANCELED and
        // finishes. onDestroy still runs in that case, which is why its service cleanup is guarded
        // by a null check.
        playbackService = PlaybackServiceConnector.getService();
        if (playbackService == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // From here on the service holds this activity and delivers player events to
        // onPlayerEvent, until onDestroy detaches both.
        playbackService.attachActivity(this);
        playbackService.addEventListener(this);

        // Observe program state.
        App.getInstance().getChannelHolder().addObserver(playerObserver);

        // Each controller menu action is routed to a small listener bound to this activity or the
        // service, and the record action goes to onRecordClicked.
        mediaController.getControllerView().setHideCallback(new VideoActivityStaticRunnable(this));
        mediaController.getControllerView().setMenuListeners(
                new VideoActivityClickListener(this),
                new AudioTrackMenuItemClickListener(this),
                new CodecMenuHandler(playbackService),
                new SubtitlesMenuItemClickListener(this),
                new ToggleChannelsClickListener(this),
                new VideoActivityHolder(this),
                () -> onRecordClicked(this)
        );

        // The progress area appears after 500 ms unless an earlier player event cancels or
        // replaces this message.
        postControlsMessage(true, 500);

        // The launch intent goes through the same path as later intents, so the first command is
        // opened in the same way.
        onNewIntent(getIntent());

        FrameLayout leftCutoutView = container.findViewById(R.id.left_cutout_decor);
        FrameLayout rightCutoutView = container.findViewById(R.id.right_cutout_decor);
        leftCutoutDecor = FadeController.wrap(leftCutoutView);
        rightCutoutDecor = FadeController.wrap(rightCutoutView);
        // The insets listener is given both cutout views so it can size them from the window
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(container,
                new DisplayCutoutInsetsListener(leftCutoutView, rightCutoutView));
    }

    /**
     * While casting, orientation is left free. Otherwise the saved preference is mapped to an
     * index: 0 locks landscape and 1 follows the sensor. Any other index leaves the current
     * requested orientation unchanged.
     */
    private void updateOrientation() {
        // In cast mode we don't change the screen orientation.
        if (chromecastService.isConnected()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            switch (com.google.firebase.crashlytics.h.j.l0.j(
                    AppPreferences.getInstance(this).getVideoScreenOrientation())) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }
    }

    @MainThread
    protected void showOverlayText(String text, int timeout, int fontSize, int mode) {
        if (overlayTextInfo == null) {
            final ViewStubCompat stub = findViewById(R.id.player_info_stub);
            stub.inflate();
            overlayTextInfo = findViewById(R.id.player_overlay_textinfo);
            overlayInfo = findViewById(R.id.player_overlay_info);
            progressOverlay = findViewById(R.id.progress_overlay);
        }

        if (progressContainer.getVisibility() != View.VISIBLE || mode != PLAYBACK_OVERLAY){
            overlayInfo.setVisibility(View.VISIBLE);
        }
        progressOverlay.setVisibility(View.GONE);
        overlayTextInfo.setTextSize(fontSize);

        overlayMode = mode;
        overlayTextInfo.setText(text);

        handler.removeMessages(MESSAGE_HIDE_INFO);
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_INFO, timeout);
        }
    }

    @MainThread
    private void resetOverlay() {
        errorTitle.setVisibility(View.VISIBLE);

        postControlsMessage(false, NO_VALUE);

        overlayTitle.setText("");
        overlayTitle.setVisibility(View.GONE);

        mediaController.showControllerWithTimeout();

        handler.removeMessages(MESSAGE_HIDE_ERROR);
    }

    /**
     * Post handler message for showing controller.
     */
    private void postControlsMessage(boolean show, int delay) {
        if (show) {
            // Cancel showing info.
            if (delay > 0) {
                handler.removeMessages(MESSAGE_SHOW_CONTROLLER);
            }

            if (!handler.hasMessages(MESSAGE_SHOW_CONTROLLER)) {
                handler.sendEmptyMessageDelayed(MESSAGE_SHOW_CONTROLLER, delay);
            }
        } else {
            handler.removeMessages(MESSAGE_SHOW_CONTROLLER);
            runOnUiThread(resetControlsOverlay());
        }
    }

    /**
     * Refresh channel icon.
     */
    public static void updateIcon(VideoActivity activity) {
        activity.loadChannelIcon();
    }

    /**
     * Does nothing before the background image view exists or when no channel is current. A
     * channel without an icon id clears the image. Otherwise the 480-pixel transparent icon url is
     * handed to the icon loader, and a malformed url is only logged.
     */
    private void loadChannelIcon() {
        PlayCommand currentCommand = App.getInstance().getCurrentChannel();
        if (overlayBackgroundImage == null || currentCommand == null) {
            return;
        }

        try {
            String iconId = currentCommand.getChannelOptions().getIconId();
            if (iconId != null) {
                final String transparentIconUrl = IconUrlResolver
                        .getInstance(this)
                        .getTransparentIconUrl(iconId, 480);

                IconLoader.getInstance(this).consume(
                        new VideoActivityResultConsumer(this, transparentIconUrl));

            } else {
                overlayBackgroundImage.setImageDrawable(null);
            }
        } catch (URISyntaxException e) {
            Analytics.getInstance().logError(TAG, "Error retrieve icon", e);
        }
    }

    /**
     * Enters picture-in-picture only on API 24 and up, when the device supports it and the
     * activity is at least started. API 26 and up adds the play or pause action. The controller
     * and channel list are then hidden. Any failure shows a toast unless the activity is
     * finishing.
     */
    public void enterPip() {
        if (DeviceUtils.isPipSupported(this) &&
                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(createPictureInPictureParams());
                } else {
                    enterPictureInPictureMode();
                }

                mediaController.hideControllerIfAllowed();
                mediaController.hideChannelsAndController();
            } catch (Exception e) {
                if (!isFinishing()) {
                    Toast.makeText(this, R.string.pip_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns false below API 24, so callers can use it without their own version check.
     */
    @Override
    public boolean isInPictureInPictureMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                super.isInPictureInPictureMode();
    }

    /**
     * Restarts playback when the media state equals 2 and the player reports a pause; any other
     * state is ignored.
     */
    public void onPlaybackPausedChanged(Boolean isPaused) {
        if (playbackService.requirePlayer().getStateController().getMediaState() == 2 && isPaused) {
            playbackService.requirePlayer().restartPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFinishing()) {
            return;
        }
        boolean inPictureInPicture = isInPictureInPictureMode();
        // Only the small progress indicator is shown in picture-in-picture.
        int largeProgressVisibility = inPictureInPicture ? View.GONE : View.VISIBLE;
        int smallProgressVisibility = inPictureInPicture ? View.VISIBLE : View.GONE;
        container.findViewById(R.id.progress).setVisibility(largeProgressVisibility);
        container.findViewById(R.id.progress_text).setVisibility(largeProgressVisibility);
        container.findViewById(R.id.progress_small).setVisibility(smallProgressVisibility);
        if (gestureController != null) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            GestureHandler.ScreenConfig screenConfig = new GestureHandler.ScreenConfig(displayMetrics,
                    Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels),
                    Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels),
                    newConfig.orientation);
            gestureController.setScreenConfig(screenConfig);
        }
        if (overlayInfo != null) {
            overlayInfo.requestLayout();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (!isInPictureInPictureMode) {
            restartPending = true;
        } else {
            updatePipParams();
        }
        playbackService.finishIfNotVisible(isInPictureInPictureMode, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The service is told about the start before the connectivity and cast listeners are
        // added.
        playbackService.onActivityStarted(this);

        InetReceiver.addListener(this, connectivityListener);

        // Cast registration.
        ChromecastService.getInstance(this).addCallback(castCallback, true);
    }

    @Override
    protected void onStop() {
        // Stop cast listener.
        ChromecastService.getInstance(this).removeCallback(castCallback);

        playbackService.onActivityGone();

        // Stop processing connection state updates.
        InetReceiver.removeListener(connectivityListener);

        super.onStop();
    }

    @Override
    protected void onResume() {
        // The service and the dialog manager hear of the resume before the framework's own
        // onResume runs.
        playbackService.onActivityResumed(this);

        dialogManager.onResume();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving starts here, while still started: the background play type acts (PIP, STOP).
        playbackService.onActivityPaused(this);

        // The dialog manager is paused before super.onPause, mirroring onResume.
        dialogManager.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // On API 27 and up the requested orientation is reset to unspecified before the activity
        // goes away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        playbackTracker.stop();

        ScopedObjectRegistry.removeForActivity(this, videoSettingsListener);
        ScopedObjectRegistry.removeForActivity(this, gestureController);

        // The service may be null here when onCreate finished early; the observer, the service
        // registration and the queued messages are only cleaned up when it is set.
        if (playbackService != null) {
            mediaController.hideChannels();

            App.getInstance().getChannelHolder().removeObserver(playerObserver);

            playbackService.detachActivity(this);
            playbackService.removeEventListener(this);

            handler.removeMessages(MESSAGE_SHOW_CONTROLLER);
            handler.removeMessages(MESSAGE_HIDE_INFO);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        App.getInstance().saveState(outState);
    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public boolean isHeadless() {
        return false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);

        PlaybackServiceConnector.observeService(this, new VideoActivityServiceConsumer(this));

        handler.post(() -> {
            final PlayCommand command = PlayCommands.fixHeaders(PlayCommand.parseIntent(intent));
            if (command != null) {
                openSource(command);
                mediaController.showControllerWithTimeout();
            }
        });
    }

    /**
     * Returns channel which supposed to be now playing in the video activity.
     */
    @Override
    public long getChannelId() {
        // Returns the current source's playlist id, or -1 when no source can be found.
        PlayCommand currentSource = getCurrentSource();
        return currentSource != null ? currentSource.getChannelOptions().getPlaylistId() : -1;
    }

    @Override
    public void playChannel(final PlayCommand command) {
        boolean done = false;
        if (PlayCommands.isLaLiga(command.getChannelOptions()) && done) {
            if (playbackService != null) {
                playbackService.requirePlayer().stopThen(NoOpRunnable.INSTANCE);
                playbackService.applyCommand(command);
            }
            runOnUiThread(showError(new VideoActivityRunnable(VideoActivity.this)));
            done = true;
        }
        if (done) {
            return;
        }
        // Picking the channel that is already playing only schedules the list to scroll-hide. Any
        // other channel clears the service's start parameters and then goes through openSource.
        if (App.getInstance().isCurrentChannel(command)) {
            mediaController.scheduleScrollHide();
            return;
        }
        playbackService.clearStartParams();
        openSource(command);
    }

    /**
     * Hides controls.
     */
    private Runnable resetControlsOverlay() {
        return showError(new ActivityResumeRunnable(this));
    }

    /**
     * Shows background.
     */
    private Runnable showBackground() {
        return new ActivityRefreshRunnable(this);
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.ordinal()) {
            case 3:
                postControlsMessage(true, NO_VALUE);
                runOnUiThread(new UpdateIconRunnable(this));
                break;
            case 5:
                postControlsMessage(false, NO_VALUE);
                runOnUiThread(showError(showControls()));
                updatePipParams();
                break;
            case 6:
                recentScheduler.cancel();
                postControlsMessage(false, NO_VALUE);
                updatePipParams();
                break;
            case 8:
                postControlsMessage(true, 500);
                break;
            case 9:
                postControlsMessage(false, NO_VALUE);
                runOnUiThread(showError(new PlaybackErrorHandler()));
                playbackTracker.onTimeout();
                break;
            case 12:
                runOnUiThread(new ActivityRefreshRunnable(this));
                playbackTracker.markStarted();
                updatePipParams();
                surfaceManager.hidePauseFrame();
                final ChannelOptions channelOptions = getCurrentSource().getChannelOptions();
                recentScheduler.scheduleUpdate(
                        channelOptions.getPlaylistId(),
                        channelOptions.getDbUrl(),
                        channelOptions.getName());
                postControlsMessage(false, NO_VALUE);
                updatePipParams();
                break;
            case 17:
                runOnUiThread(showBackground());
                break;
            case 20:
                runOnUiThread(showBackground());
                showPlaybackMessage();
                break;
            case 19:
            case 21:
            case 22:
                showPlaybackMessage();
                break;
        }
    }

    /**
     * Wraps the runnable so that it runs on behalf of the activity.
     */
    private Runnable showError(@NonNull final Runnable runnable) {
        return new ActivityRunnable(VideoActivity.this, runnable);
    }

    /**
     * Creates actions required to show controls.
     */
    private Runnable showControls() {
        return new ActivityBackgroundRunnable(VideoActivity.this);
    }

    public SurfaceView getSubtitlesSurface() {
        // Returns null while the subtitle surface is GONE, so callers must handle null.
        return subtitlesSurface.getVisibility() != View.GONE ?
                subtitlesSurface :
                null;
    }

    public TextView getSubtitlesText() {
        return subtitlesText;
    }

    public VideoSurfaceController getSurfaceManager() {
        return surfaceManager;
    }

    /**
     * Show current volume.
     *
     * @param volume in percentage
     */
    public void showVolume(int volume) {
        String volumeText = getString(R.string.volume) + '\n' + IptvUtils.formatPercent(volume);
        final ProgressOverlayRunnable toast = new ProgressOverlayRunnable(this, volumeText, volume);
        runOnUiThread(new ActivityRunnable(this, toast));
    }

    /**
     * Collects the layout flags that keep content stable behind the system bars, and only when
     * fullscreen adds the flags that hide the navigation bar and status bar. The navigation-hiding
     * bits in systemVisibility are applied only when the ActionBarUtils device flag below is true.
     * The cutout decor is shown only outside fullscreen on API 28 and up.
     */
    public void setFullscreen(boolean isFullscreen) {
        int visibility = 0;
        int systemVisibility = 0;

        if (ActionBarUtils.hasAnimationSupport) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (isFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            systemVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (ActionBarUtils.hasToolbarSupport) {
                visibility |= 0x00000800; // View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            if (ActionBarUtils.hasAnimationSupport) {
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (ActionBarUtils.notHtcOneModel) {
            visibility |= systemVisibility;
        }

        getWindow().getDecorView().setSystemUiVisibility(visibility);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            leftCutoutDecor.setVisible(!isFullscreen);
            rightCutoutDecor.setVisible(!isFullscreen);
        }
    }

    /**
     * Sets the blocked-content text, then resetOverlay makes it visible and shows the controller.
     */
    public void showContentBlocked() {
        errorTitle.setText(R.string.content_blocked);
        resetOverlay();
    }

    /**
     * Any recording in progress is stopped, whether the player is still opening or not. Otherwise
     * recording starts at once when the always-allow preference is on, or the start dialog asks
     * first.
     */
    public static void onRecordClicked(VideoActivity activity) {
        PlaybackController playbackController = activity.playbackService.requirePlayer();
        if (playbackController.isRecording() && !playbackController.isOpening()) {
            activity.playbackService.stopRecording();
        } else if (playbackController.isRecording()) {
            activity.playbackService.stopRecording();
        } else if (AppPreferences.getInstance(activity).isAlwaysAllowRecord()) {
            activity.playbackService.startRecording();
        } else {
            IptvUtils.showDialog(activity.getSupportFragmentManager(), new StartRecordDialog());
        }
    }

    /**
     * True only when the player has no video track and the current source is not on the default
     * page; it dereferences getCurrentSource without a null check.
     */
    public Boolean isLiveAvailable() {
        return !playbackService.requirePlayer().hasVideoTrack() &&
                !getCurrentSource().getChannelOptions().isDefaultPage();
    }

    /**
     * Ignored while finishing. Otherwise it applies the codec mode through the service, shows its
     * label and shows the controller.
     */
    public void applyOption(PlayerSettings.CodecMode option) {
        if (!isFinishing()) {
            playbackService.setCodecMode(option);
            runOnUiThread(showError(new OptionInfoRunnable(this, option)));
            mediaController.showControllerWithTimeout();
        }
    }

    public void showOption(PlayerSettings.CodecMode option) {
        runOnUiThread(showError(new OptionInfoRunnable(this, option)));
    }

    /**
     * Switches to the next aspect ratio and shows its title.
     */
    public void cycleAspectRatio(View view) {
        PlayCommand command = App.getInstance().getCurrentChannel();
        if (command != null) {
            int nextIndex = command.getChannelOptions().getVideoOptions().getAspectRatio().ordinal() + 1;
            PlayerSettings.AspectRatio aspectRatio = PlayerSettings.AspectRatio.fromValue(nextIndex % 4);
            videoSettingsListener.setAspectRatio(aspectRatio);
            mediaController.showControllerWithTimeout();
            String title = aspectRatio.getLabel(this);
            handler.post(new VideoActivityStartRunnable(this, title));
        }
    }

    /**
     * Static helpers for runnables outside this class: clearErrorTitle hides the text at once,
     * while the show helpers set the text and call resetOverlay to make it visible.
     */
    static void clearErrorTitle(final VideoActivity activity) {
        activity.errorTitle.setVisibility(View.GONE);
        activity.errorTitle.setText("");
    }

    static void showErrorText(final VideoActivity activity, final String errorText) {
        activity.errorTitle.setText(errorText);
        activity.resetOverlay();
    }

    static void showErrorResource(final VideoActivity activity, @StringRes final int resId) {
        activity.errorTitle.setText(resId);
        activity.resetOverlay();
    }

    /**
     * Goes through the idle check, so an error waiting on a timed hide stays on screen.
     */
    public static void hideError(final VideoActivity activity) {
        activity.clearErrorTitleWhenIdle();
    }

    /**
     * Re-reads the connection state from the cast service and clears an untimed error first.
     */
    public void refreshCastState() {
        clearErrorTitleWhenIdle();
        updateCastState(chromecastService.isConnected());
    }

    @MainThread
    public void updateCastState(boolean isCastEnabled) {
        if (isCastEnabled) {
            String castDeviceName = chromecastService.getCastDeviceName();
            if (castDeviceName != null) {
                // replace char 0x20 (normal space) with 0x202f so than
                // sequence 'Device Name' is not broken on line break.
                castDeviceName = castDeviceName.replace(' ', '\u202F');
            } else {
                castDeviceName = "Unknown\u202FDevice";
            }

            overlayTitle.setText(String.format(
                    getString(R.string.cast_translation_in_progress), castDeviceName));
            loadChannelIcon();
            overlayTitle.setVisibility(View.VISIBLE);
            overlayBackground.setVisibility(View.VISIBLE);
            showPlaybackMessage();
        } else {
            overlayBackgroundImage.setImageDrawable(null);
            overlayBackground.setVisibility(View.GONE);
            overlayTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public DeferredDialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (playbackService != null &&
                        playbackService.requirePlayer().isSeekable()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        playbackService.requirePlayer().next();
                    }
                    return true;
                }
                /* no break */

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (playbackService != null &&
                        playbackService.requirePlayer().isSeekable()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        playbackService.requirePlayer().previous();
                    }
                    return true;
                }
                break;
        }

        if (mediaController.onKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (gestureController.isAutomatic() ||
                (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0 ||
                event.getAction() != MotionEvent.ACTION_SCROLL) {
            return false;
        }

        PlaybackService service = PlaybackServiceConnector.getService();
        if (service != null) {
            PlaybackController playbackController = service.requirePlayer();
            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                new PlayerRefreshRunnable(playbackController).run();
            } else {
                new PlayerResumeRunnable(playbackController).run();
            }
        }

        return true;
    }

    @Override
    public void selectChannel(int categoryPosition, Consumer contentLoader) {
        ChannelLoader.load(this, this, getChannelId(),
                categoryPosition,
                Page.categories(),
                1,
                new PageHistoryConsumer(this, contentLoader));
        mediaController.resetHideTimer();
    }

    @Override
    @Nullable
    public ChannelsRecyclerAdapter.TitleListener getChannelAdapterHolder() {
        return null;
    }

    /**
     * Callback on touch event on whole screen.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Pair<Boolean, Boolean> indicatorState = mediaController.getIndicatorState();

        return gestureController.handleTouchEvent(event, indicatorState.first, indicatorState.second) ||
                (event.getAction() == MotionEvent.ACTION_UP && mediaController.onBackPressed());
    }

    @Override
    public void finish() {

        if (restartPending || isTaskRoot()) {
            restartPending = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                finishAndRemoveTask();
                Class<?> activityClass =
                        ((IptvApplication) VideoActivity.this.getApplication()).getMainActivityClass();
                Intent intent = Intent.makeRestartActivityTask(
                        new ComponentName(VideoActivity.this, activityClass));
                startActivity(intent);
                return;
            }
        }

        super.finish();
    }

    public void showPlaybackMessage() {
        // Runs ShowControllerRunnable on the UI thread through the activity wrapper.
        runOnUiThread(showError(new ShowControllerRunnable(this)));
    }

    @Override
    public void onTimeUpdate(final long currentTime, final String formattedTime) {
    }

    /**
     * The bar's two layers show values up to 200. A value of 80 gives primary 0 and secondary 80,
     * and 130 gives primary 30 and secondary 100. The text disappears after 2000 ms.
     */
    public void showProgressOverlay(String message, int value) {
        showOverlayText(message, 2000, 36, PROGRESS_OVERLAY);

        if (value <= 100) {
            progressOverlay.setProgress(0);
            progressOverlay.setSecondaryProgress(value);
        } else {
            progressOverlay.setProgress(value - 100);
            progressOverlay.setSecondaryProgress(100);
        }

        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress area and brings back the info overlay if a message mode is still active.
     */
    public void showOverlayIfNeeded() {
        progressContainer.setVisibility(View.GONE);
        if (overlayMode != NO_OVERLAY) {
            overlayInfo.setVisibility(View.VISIBLE);
        }
    }

    /** The in-player list's "EPG" (a channel tapped) shows the channel's schedule beside the list. */
    @Override
    public void openSchedule(long channelId, int programId, String programTitle, boolean notifyListeners) {
        mediaController.getChannelsFragment().setCurrentProgram(getChannelId(), channelId, programId, programTitle);
    }

    @MainThread
    private void showInfoMessage(final String message) {
        // Show info message.
        showOverlayText(message,
                1000,
                36,
                PLAYBACK_OVERLAY);
    }

    public void onPlaybackError(final PlaybackController.TrackItem track) {
        showInfoMessage(track.getName());
    }

    /**
     * With no current command, a completed null result is filtered out and nothing is applied.
     * Otherwise only track lists that pass MultipleTracksPredicate go on: the next track is
     * selected and applied to the command, and the result reaches ActivityTrackConsumer. The
     * controller is shown again and the menu item always counts as handled.
     */
    public boolean onAudioMenuSelected(final MenuItem item) {
        final PlaybackController playbackController = playbackService.requirePlayer();
        @Nullable
        final PlayCommand command = playbackService.getCurrentCommand();
        (command == null
                ? playbackController.preferences.completedFuture(null)
                : playbackController.getVideoTracks()
                        .filter(MultipleTracksPredicate.INSTANCE)
                        .map(NextTrackMapper.INSTANCE)
                        .flatMap(new TrackSelectionMapper(playbackController))
                        .subscribe(new AudioTrackSelectFunction(playbackController, command)))
                .filter(NonNullEventPredicate.INSTANCE)
                .subscribe(new ActivityTrackConsumer(this));
        mediaController.showControllerWithTimeout();
        return true;
    }

    /**
     * Same flow as the audio menu, but it starts from the player's video output, applies the next
     * subtitle track to the command and passes the result to ActivityEventConsumer.
     */
    public boolean onSubtitlesMenuSelected(MenuItem item) {
        final PlaybackController playbackController = playbackService.requirePlayer();
        @Nullable
        final PlayCommand command = playbackService.getCurrentCommand();
        (command == null
                ? playbackController.preferences.completedFuture(null)
                : playbackController.getVideoOutput()
                        .filter(MultipleTracksPredicate.INSTANCE)
                        .map(NextTrackMapper.INSTANCE)
                        .flatMap(new PlayerStatusFunction(playbackController))
                        .map(new SubtitleTrackConsumer(playbackController, command)))
                .filter(NonNullEventPredicate.INSTANCE)
                .subscribe(new ActivityEventConsumer(this));
        mediaController.showControllerWithTimeout();
        return true;
    }

    public void onPlaybackWarning(final PlaybackController.TrackItem track) {
        showInfoMessage(track.getName());
    }

    /**
     * Loads the file into the full-screen background image with the given Picasso instance and no
     * callback.
     */
    public void loadImage(String filePath, com.squareup.picasso.Picasso requestManager) {
        requestManager.load(filePath).into(overlayBackgroundImage, null);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private PictureInPictureParams createPictureInPictureParams() {
        boolean isPlaying = playbackService.requirePlayer().getPlayerState() == 4;

        // Single play/pause action.
        int pauseIconResId = isPlaying ? R.drawable.cast_ic_notification_pause : R.drawable.cast_ic_notification_play;
        int controlType = isPlaying ? 2 : 1;
        int appNameResId = isPlaying ? R.string.cast_pause : R.string.cast_play;
        RemoteAction moviePlayAction = createPipAction(pauseIconResId, appNameResId, appNameResId, controlType);

        return new PictureInPictureParams.Builder()
                .setActions(Collections.singletonList(moviePlayAction))
                .build();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private RemoteAction createPipAction(
            @DrawableRes int rawIconResId,
            @StringRes int resId,
            @StringRes int contentDescriptionResId,
            int controlType) {
        Intent intent = new Intent(playbackService, PlaybackService.class);
        intent.setAction(com.google.firebase.crashlytics.h.j.l0.r(controlType));

        PendingIntent pendingIntent = PendingIntent.getService(
                playbackService,
                1,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );

        Resources resources = getResources();

        return new RemoteAction(
                Icon.createWithResource(this, rawIconResId),
                resources.getString(resId),
                resources.getString(contentDescriptionResId),
                pendingIntent);
    }

    /**
     * Rebuilds the remote actions only while in picture-in-picture on API 26 and up, so the play
     * or pause button follows the player state.
     */
    private void updatePipParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                isInPictureInPictureMode()) {
            setPictureInPictureParams(createPictureInPictureParams());
        }
    }

    /**
     * Chooses among three outcomes. When time shifting is possible, it cancels the seek, reports
     * the archive error and restarts live playback from the current program holder. When the VLC
     * player is casting but no renderer item is available, it reports the device-connection error.
     * Otherwise it shows the generic error, stops the player, hides the pause frame and shows the
     * controller.
     */
    private class PlaybackErrorHandler implements Runnable {

        @Override
        public void run() {
            if (CatchupUtils.canShiftTime(playbackService)) {
                playbackService.requirePlayer().cancelSeek();

                showErrorResource(VideoActivity.this, R.string.error_playing_archive_to_live);
                boolean isCastConnectedOrConnecting =
                        ChromecastService.getInstance(VideoActivity.this).isConnected();
                final CurrentProgramHolder programHolder =
                        (CurrentProgramHolder) App.getInstance().getTvgHolder().getValue();
                if (programHolder != null) {
                    final PlayCommand command = programHolder.getPlayCommand(isCastConnectedOrConnecting);
                    playbackService.startPlayback(command, false, null);
                }
            } else {
                // The renderer check runs last because awaitRendererItem is only reached once the
                // cheaper service, player-type and connection checks have passed.
                boolean needConnectRenderer = playbackService != null
                        && playbackService.requirePlayer() instanceof VlcPlaybackController
                        && chromecastService.isConnected()
                        && ChromecastConnector.getInstance().awaitRendererItem() == null;

                if (needConnectRenderer) {
                    String castDeviceName = chromecastService.getCastDeviceName();
                    if (castDeviceName != null) {
                        // replace char 0x20 (normal space) with 0x202f so than
                        // sequence 'Device Name' is not broken on line break.
                        castDeviceName = castDeviceName.replace(' ', '\u202F');
                    } else {
                        castDeviceName = "Unknown\u202FDevice";
                    }
                    showErrorText(VideoActivity.this,
                            String.format(getString(R.string.error_connecting_device), castDeviceName));
                } else {
                    showErrorResource(VideoActivity.this, R.string.error_playing_channel);
                    // Stop playback.
                    if (playbackService != null) {
                        playbackService.requirePlayer().stopThen(NoOpRunnable.INSTANCE);
                    }
                    surfaceManager.hidePauseFrame();
                    mediaController.showControllerWithTimeout();
                }
            }
        }
    }
}
