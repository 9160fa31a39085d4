/*
 * Sizes a video SurfaceView, and an optional subtitles surface, inside its FrameLayout parent from
 * the source dimensions, an aspect-ratio mode and a scale. attachSurface registers for the
 * parent's layout changes. Those changes are debounced onto the main thread and run updateLayout.
 * updateLayout clears the applied flags and calls applyLayout, which computes params through
 * computeLayout, posts them to the host's UI thread and reports the size to the controller.
 * setHost subscribes an inner observer to the app's channel holder, which resets or updates ratio,
 * scale and dimensions as play commands arrive.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.App;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings.AspectRatio;

public class BasePlayer implements View.OnLayoutChangeListener {

    private static final String TAG = BasePlayer.class.getSimpleName();

    /**
     * Receives the computed video size through setVideoFormat after each layout pass that reaches
     * computeLayout.
     */
    protected final PlaybackController controller;

    private SurfaceView surface;
    private SurfaceView subtitlesSurface;

    /**
     * Cleared by updateLayout and resetLayout, and set only from computeLayout's result in
     * applyLayout, so it stays false when the frame has zero area.
     */
    private boolean layoutApplied;

    /**
     * In computeLayout the ratios videoWidth/sourceWidth and videoHeight/sourceHeight scale the
     * fitted size; resetLayout sets all four fields to zero.
     */
    protected int videoWidth;
    protected int videoHeight;
    protected int sourceWidth;
    protected int sourceHeight;

    protected AspectRatio aspectRatio = AspectRatio.BEST_FIT;
    protected float scale = 1;
    /**
     * Makes scaleFactor widen the aspect only once per updateLayout cycle, because updateLayout
     * clears it.
     */
    protected boolean scaleApplied;
    /**
     * Horizontal stretch of the source aspect, where 1 means none; being volatile, layout reads
     * see the latest write from any thread.
     */
    protected volatile double scaleFactor = 1;


    protected PlayerHost host;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onLayoutChange; rerunning updateLayout(true) fits the surface to the new frame
     * bounds.
     */
    private final Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayout(true);
        }
    };

    private final PlayCommandObserver playCommandObserver;

    public BasePlayer(PlaybackController controller) {
        this.controller = controller;
        playCommandObserver = new PlayCommandObserver();
    }


    public void setSubtitlesSurface(SurfaceView subtitlesSurface) {
        this.subtitlesSurface = subtitlesSurface;
    }

    /**
     * The surface's parent must be a FrameLayout, because applyLayout casts it. Layout is
     * attempted at once, but applyLayout returns early until a host is set.
     */
    public void attachSurface(@NonNull SurfaceView surface) {
        this.surface = surface;

        ViewParent parent = surface.getParent();
        if (parent != null) {
            ((View) parent).addOnLayoutChangeListener(this);
        }

        updateLayout(true);
    }

    /**
     * Only unregisters the layout listener; the subtitles surface is kept until setHost(null). A
     * layout runnable already posted sees the null surface and does nothing.
     */
    public final void detachSurface() {
        if (surface != null) {
            ViewParent parent = surface.getParent();
            if (parent != null) {
                ((View) parent).removeOnLayoutChangeListener(this);
            }
        }

        surface = null;
    }

    /**
     * @return true on success
     */
    protected boolean computeLayout(int frameWidth, int frameHeight, ViewGroup.LayoutParams params, PlaybackController.VideoFormat size) {

        // With BEST_FIT, a 1920x1080 frame and a 640x480 source, videoAspect is 1.333 and
        // frameAspect is 1.778, so width becomes 1080 × 1.333 = 1440 and height stays 1080.
        double width = frameWidth;
        double height = frameHeight;

        double computedWidth = sourceWidth;
        // Only the first computeLayout after updateLayout applies the stretch; for example,
        // scaleFactor 1.5 on a 720x576 source gives computedWidth 1080 and an aspect of 1.875.
        if (Double.compare(1d, scaleFactor) != 0 && !scaleApplied) {
            computedWidth *= scaleFactor;
            scaleApplied = true;
        }

        double videoAspect = computedWidth / sourceHeight;
        double frameAspect = width / height;

        // ordinals: 0 best fit, 1 16:9, 2 4:3, 3 fill the frame
        switch (aspectRatio.ordinal()) {
            case 0:
                if (frameAspect < videoAspect) {
                    height = width / videoAspect;
                } else {
                    width = height * videoAspect;
                }
                break;
            case 1:
                videoAspect = 16.0 / 9;
                if (frameAspect < 16.0 / 9) {
                    height = width / videoAspect;
                } else {
                    width = height * videoAspect;
                }
                break;
            case 2:
                videoAspect = 4.0 / 3;
                if (frameAspect < 4.0 / 3) {
                    height = width / videoAspect;
                } else {
                    width = height * videoAspect;
                }
                break;
            case 3:
                // Filling crops instead of letterboxing: with the same 1920x1080 frame and 4:3
                // video, height becomes 1920 / 1.333 = 1440, taller than the frame.
                if (frameAspect > videoAspect) {
                    height = width / videoAspect;
                } else {
                    width = height * videoAspect;
                }
                break;
        }

        // Applies the user scale and the video/source ratio, rounding up; with scale 1 and
        // videoWidth equal to sourceWidth, 1440 stays 1440.
        params.width = (int) Math.ceil(width * scale * videoWidth / sourceWidth);
        params.height = (int) Math.ceil(height * scale * videoHeight / sourceHeight);

        size.height = params.height;
        size.width = params.width;

        return true;
    }

    /**
     * With false, this only clears the flags, so the next applyLayout call recomputes the layout
     * and applies scaleFactor again.
     */
    public void updateLayout(boolean applyLayout) {
        scaleApplied = false;
        layoutApplied = false;

        if (applyLayout)
            applyLayout();
    }

    public boolean isLayoutApplied() {
        return layoutApplied;
    }

    /**
     * Returns early without a surface, a host or a parent, and in each of those cases leaves
     * layoutApplied false.
     */
    protected void applyLayout() {
        SurfaceView surface = this.surface;
        if (surface == null || host == null)
            return;

        FrameLayout frameLayout = (FrameLayout) surface.getParent();
        if (frameLayout == null)
            return;

        int frameWidth = frameLayout.getWidth();
        int frameHeight = frameLayout.getHeight();

        // The product is zero when either side is zero, as before the parent has been measured;
        // then only an error is logged.
        if (frameWidth * frameHeight != 0) {
            ViewGroup.LayoutParams params = surface.getLayoutParams();

            PlaybackController.VideoFormat size = new PlaybackController.VideoFormat();
            layoutApplied = computeLayout(frameWidth, frameHeight, params, size);

            // The params are computed on the calling thread but set on the views on the host's UI
            // thread. The surface is read again there, so a detach in between skips the update.
            Runnable layoutRunnable = new Runnable() {
                @Override
                public void run() {
                    SurfaceView surfaceView = BasePlayer.this.surface;
                    if (surfaceView == null)
                        return;
                    surfaceView.setLayoutParams(params);
                    surfaceView.invalidate();
                    SurfaceView subtitlesView = subtitlesSurface;
                    if (subtitlesView != null) {
                        // The subtitles surface gets the same params, so it covers exactly the
                        // video area.
                        subtitlesView.setLayoutParams(params);
                        subtitlesView.invalidate();
                    }
                }
            };

            PlayerHost activity = host;
            if (activity != null) {
                activity.runOnUiThread(layoutRunnable);
            }

            // The size is reported at once, without waiting for the posted runnable to run.
            controller.setVideoFormat(size);
        } else {
            Log.e(TAG, "Invalid surface size");
        }
    }

    /**
     * Called when a play command is for a different channel; it leaves zero dimensions and a unit
     * scaleFactor until new values are set.
     */
    public void resetLayout() {
        videoWidth = 0;
        videoHeight = 0;
        sourceWidth = 0;
        sourceHeight = 0;
        scaleFactor = 1;
        layoutApplied = false;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;

            updateLayout(true);
        }
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            updateLayout(true);
        }
    }

    /**
     * Unregistering before replacing means that switching hosts leaves a single registration of
     * the observer. A null host also detaches the surface.
     */
    public void setHost(PlayerHost host) {
        if (this.host != null) {
            App.getInstance().getChannelHolder().removeObserver(playCommandObserver);
        }

        this.host = host;
        if (host == null) {
            detachSurface();
            subtitlesSurface = null;
        } else {
            App.getInstance().getChannelHolder().addObserver(playCommandObserver);
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing the pending runnable first means that several layout passes in a row trigger
        // one relayout on the main thread; unchanged bounds are ignored.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            handler.removeCallbacks(relayoutRunnable);
            handler.post(relayoutRunnable);
        }
    }

    /**
     * Observes play commands from the app's channel holder. lastOptions and lastCodecMode keep the
     * previous command so that changes can be detected.
     */
    private class PlayCommandObserver implements Observer {

        private ChannelOptions lastOptions;
        private PlayerSettings.CodecMode lastCodecMode;

        @Override
        public void onChanged(@Nullable Object message) {
            final BasePlayer player = BasePlayer.this;

            PlayCommand playCommand = (PlayCommand) message;
            // A null command restores the default ratio and scale without a relayout, and it makes
            // the next command count as a new channel.
            if (playCommand == null) {
                player.aspectRatio = AspectRatio.BEST_FIT;
                player.scale = 1;

                lastOptions = null;
                lastCodecMode = null;
            } else {
                ChannelOptions channelOptions = playCommand.getChannelOptions();

                PlayerSettings parameters = channelOptions.getVideoOptions();
                AspectRatio newRatio = parameters.getAspectRatio();
                // Settings store scale as a percentage, so 150 becomes 1.5.
                float newScale = parameters.getScale() / 100f;
                boolean newChannel = !channelOptions.isSameChannel(lastOptions);

                if (newChannel) {
                    resetLayout();
                }

                // The codec choice depends on whether a cast session is connected, and host is
                // cast to Context for that lookup.
                PlayerSettings.CodecMode newCodec = parameters.getCodec(ChromecastService.getInstance((Context) host).isConnected());

                boolean scaleChanged = (player.aspectRatio != newRatio) || (Float.compare(player.scale, newScale) != 0);
                if (scaleChanged || newChannel || newCodec != lastCodecMode) {
                    // A relayout happens now only for a ratio or scale change on the same channel.
                    // A new channel, whose dimensions were just zeroed, or a codec-only change
                    // merely clears the flags and leaves layout to the next applyLayout.
                    boolean relayout = (player.aspectRatio != newRatio || player.scale != newScale) && !newChannel;

                    player.aspectRatio = newRatio;
                    player.scale = newScale;
                    lastOptions = channelOptions;
                    lastCodecMode = newCodec;

                    player.updateLayout(relayout);
                }
            }
        }
    }
}
