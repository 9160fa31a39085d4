/*
 * Sizes the libVLC video surface. It takes libVLC's reported video dimensions and sample aspect
 * ratio, stores them in BasePlayer fields and requests a layout update. computeLayout uses the
 * BasePlayer layout when a video size is known and picture-in-picture is off. Otherwise it fills
 * the parent and writes the size, scale and aspect choice into the VideoFormat. While ignoreLayout
 * is set, libVLC size reports, layout retries on one player event and per-tick refreshes are
 * skipped.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.view.ViewGroup;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import ru.bellevio.android.iptv.common.player.BasePlayer;
import ru.bellevio.android.iptv.common.player.PlaybackController;
import ru.bellevio.android.iptv.common.player.events.PlayerEvent;
import ru.bellevio.android.iptv.common.player.events.PlayerEventListener;

class VlcVideoLayout extends BasePlayer
        implements IVLCVout.OnNewVideoLayoutListener, PlayerEventListener, IVLCVout.Callback {

    /** While set, libVLC's size reports are dropped. */
    private boolean ignoreLayout;

    VlcVideoLayout(VlcPlaybackController controller) {
        super(controller);
    }

    /**
     * Multiplies config.scale so the current video track either covers the view (fit true) or fits
     * inside it (fit false), and returns false without a track or a size. Example: for a 1920x1080
     * view and a 640x480 track, fit true gives 1920/640 = 3 and fit false gives 1080/480 = 2.25.
     */
    private boolean applyAspectRatio(PlaybackController.VideoFormat config, boolean fit) {
        int cw = config.width;
        float ch = config.height;

        IMedia.VideoTrack vt = ((VlcPlaybackController) controller).findVideoTrack();
        if (vt == null) {
            return false;
        }

        int w = vt.width;
        int h = vt.height;
        if (w * h == 0) {
            return false;
        }

        // rotated by 90 degrees: swap dimensions
        int orientation = vt.orientation;
        if (orientation == 5 || orientation == 6) {
            int t = w;
            w = h;
            h = t;
        }

        //if sar not square - calculate aspect ratio from it
        if (vt.sarNum != vt.sarDen) {
            // Integer arithmetic truncates here; for example, a width of 720 with a SAR of 16:15
            // becomes 768.
            w = w * vt.sarNum / vt.sarDen;
        }

        float scale;
        if (fit == ((float) cw / ch >= (float) w / h)) {
            scale = (float) cw / w;
        } else {
            scale = ch / h;
        }
        config.scale *= scale;
        return true;
    }

    private boolean applyDefaultAspectRatio(PlaybackController.VideoFormat config) {
        // A scale of exactly 1 is left as is; any other scale is corrected so the video fits
        // inside the view.
        if (Float.compare(1.0f, config.scale) != 0) {
            return applyAspectRatio(config, false);
        }
        return true;
    }

    @Override
    protected boolean computeLayout(int width, int height, ViewGroup.LayoutParams layoutParams, PlaybackController.VideoFormat config) {
        if (videoWidth * videoHeight != 0 && !host.isInPictureInPictureMode()) {
            super.computeLayout(width, height, layoutParams, config);
            return true;
        }

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        config.width = width;
        config.height = height;
        config.scale = scale;

        // Branches on the aspect mode's enum position. Position 0 leaves the ratio unset, 1 and 2
        // force 16:9 and 4:3, 3 scales the video to cover the view, and any later position returns
        // false.
        switch (aspectRatio.ordinal()) {
            case 0:
                break;
            case 1:
                config.aspectRatio = "16:9";
                break;
            case 2:
                config.aspectRatio = "4:3";
                break;
            case 3:
                return applyAspectRatio(config, true);
            default:
                return false;
        }
        return applyDefaultAspectRatio(config);
    }

    @Override
    public void onPlayerEvent(PlayerEvent event) {
        // Handles two event positions: 2 retries the layout unless layout is being ignored, and 7
        // lays out again while no video size is stored.
        switch (event.ordinal()) {
            case 2:
                if (!ignoreLayout) {
                    updateLayout(true);
                    if (!isLayoutApplied()) {
                        ignoreLayout = false;
                    }
                }
            break;
            case 7:
                if (videoWidth * videoHeight == 0) {
                    updateLayout(true);
                }
            break;
        }
    }

    @Deprecated
    public void setIgnoreVideoLayout(boolean ignore) {
        this.ignoreLayout = ignore;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (ignoreLayout) {
            return;
        }

        // Zero-area reports are dropped, so the previously stored size stays in effect.
        if (width*height == 0) {
            return;
        }

        videoWidth = width;
        videoHeight = height;

        this.sourceWidth = visibleWidth;
        this.sourceHeight = visibleHeight;

        // Example: a SAR of 64:45 gives a scaleFactor of about 1.42, and 1:1 gives exactly 1.
        double ratio = (double) sarNum / sarDen;

        // A square SAR resets the sampleAspectRatio to 1.
        if (Double.compare(ratio, 1d) != 0) {
            scaleFactor = ratio;
        } else {
            scaleFactor = 1d;
        }

        updateLayout(true);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        // do nothing
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
        // Clears the stored layout through BasePlayer.resetLayout whenever libVLC's surfaces are
        // destroyed.
        resetLayout();
    }

    /**
     * Called by the event handler on every TimeChanged tick. It lays out only while no layout has
     * been applied, so once one is in place, each later tick costs only a check.
     */
    void refreshLayout() {
        // apply the layout if it has not been applied yet
        if (!isLayoutApplied() && !ignoreLayout) {
            updateLayout(true);
            if (!isLayoutApplied()) {
                ignoreLayout = false;
            }
        }
    }
}
