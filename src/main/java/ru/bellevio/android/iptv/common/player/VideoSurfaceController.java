/*
 * Manages the video SurfaceView inside a FrameLayout, together with a pause-frame view that can
 * show a still image of the last video frame. createSurface builds a new SurfaceView and posts it
 * to the container, and once its surface exists attachSurface makes it the current view, replacing
 * the old one. captureScreenshot copies the current surface into a bitmap with PixelCopy,
 * setPauseFrame stores it in the pause view, and showPauseFrame or hidePauseFrame toggle that
 * view. The surfaceView/surfaceCallback pair and pauseFrame.frame are shared state, and view
 * changes go through activity.runOnUiThread after lifecycle checks.
 */
package ru.bellevio.android.iptv.common.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

public class VideoSurfaceController {

    private static final String TAG = "z3";
    private final ComponentActivity activity;
    private final FrameLayout container;
    private final PauseFrameView pauseFrame;
    /**
     * The current video view; its hashCode serves as the surface id that createSurface returns and
     * removeSurfaceById matches.
     */
    private SurfaceView surfaceView;

    /**
     * Adapter registered on the current view's holder; it is always replaced together with
     * surfaceView.
     */
    private SurfaceCallbackAdapter surfaceCallback;

    /**
     * Stricter than runIfAlive, because it also rejects an activity that is already destroyed.
     */
    private boolean isActivityAlive() {
        return !activity.isFinishing() && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }

    public VideoSurfaceController(ComponentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;

        // The pause view fills the container at index 0 and stays invisible until showPauseFrame
        // is called.
        pauseFrame = new PauseFrameView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        pauseFrame.setVisibility(View.INVISIBLE);
        pauseFrame.setLayoutParams(lp);

        container.addView(pauseFrame, 0);
    }

    /**
     * On API 24+ with a live activity the action is wrapped in ServiceStopRunnable with this
     * controller; otherwise it is posted unwrapped.
     */
    public void runOnUiThread(Runnable action) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isActivityAlive()) {
            activity.runOnUiThread(new ServiceStopRunnable(this, action));
        } else {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Dropping the bitmap makes a later draw fall back to the plain SurfaceView drawing.
     */
    public void hidePauseFrame() {
        pauseFrame.frame = null;
        pauseFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the id matches the current view; it then detaches that view's callbacks and
     * passes null as the replacement view and adapter.
     */
    public void removeSurfaceById(final int surfaceId, SurfaceHolder.Callback callback) {

        final SurfaceView existing = this.surfaceView;

        if (existing != null && existing.hashCode() == surfaceId) {
            attachSurface(existing, surfaceCallback, callback,
                    null, null);
        }
    }

    /**
     * onReady runs at once, on the calling thread.
     */
    public void showPauseFrame(Runnable onReady) {
        pauseFrame.setVisibility(View.VISIBLE);
        onReady.run();
    }

    /**
     * Ends by running onReady exactly once: directly, after a PixelCopy result, or on the UI
     * thread when the activity is gone.
     */
    public void captureScreenshot(Runnable onReady) {

        // With a dead activity no copy is tried and the unwrapped callback is simply posted.
        if (!isActivityAlive()) {
            activity.runOnUiThread(onReady);
            return;
        }

        onReady = new ServiceDeferredRunnable(this, onReady);

        SurfaceView existing = this.surfaceView;
        // PixelCopy for a SurfaceView needs API 24, a non-zero size and a valid Surface; failing
        // any of these skips the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && existing != null
                && existing.getWidth() != 0 && existing.getHeight() != 0
                && existing.getHolder().getSurface().isValid()) {
            try {
                // The bitmap matches the view size; for example, 1920×1080 at 4 bytes per pixel is
                // 8,294,400 bytes.
                Bitmap bmp = Bitmap.createBitmap(existing.getWidth(), existing.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // The result is delivered on the main looper, and this early return leaves the
                // callback to the listener.
                PixelCopy.request(existing, bmp,
                        new PixelCopyFinishedListener(this, bmp, onReady),
                        new Handler(Looper.getMainLooper()));

                return;
            } catch (Exception e) {
                // A failed request is only logged, and control falls through to run onReady
                // without a frame.
                Log.w(TAG, "Error requesting screenshot", e);
            }
        }

        onReady.run();
    }

    /**
     * Keeps the bitmap only when the copy succeeded; any other result clears the frame, so no
     * stale or partial image is drawn.
     */
    public void setPauseFrame(Bitmap screenshot, Runnable onReady, int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            pauseFrame.frame = screenshot;
        } else {
            pauseFrame.frame = null;
        }
        onReady.run();
    }

    /**
     * Index 0 places the new view at the bottom of the container's drawing order, below the pause
     * view and any other children.
     */
    public void addSurfaceView(SurfaceView surfaceView) {
        container.addView(surfaceView, 0);
    }

    /**
     * Unlike isActivityAlive, this does not check isDestroyed.
     */
    public void runIfAlive(Runnable action) {

        if (!activity.isFinishing() &&
                activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            action.run();
        }
    }

    /**
     * Takes the old view out of the layout and records the new view and adapter as the current
     * pair.
     */
    public void replaceSurface(SurfaceView oldSurfaceView, SurfaceView newSurfaceView,
                                SurfaceCallbackAdapter newSurfaceCallback) {

        container.removeView(oldSurfaceView);
        surfaceView = newSurfaceView;
        surfaceCallback = newSurfaceCallback;
    }

    /**
     * Returns the new view's hashCode as its id before the view is even added, since attaching
     * happens later on the UI thread.
     */
    public int createSurface(SurfaceHolder.Callback callback, Consumer consumer) {
        final SurfaceView surfaceView = new SurfaceView(activity);
        final SurfaceCallbackAdapter surfaceCallback = new SurfaceCallbackAdapter(consumer, surfaceView);

        // Callbacks fire in the order they were added: the adapter first hands the view to the
        // consumer, then the caller's callback runs, then the one-shot switch below.
        surfaceView.getHolder().addCallback(surfaceCallback);
        if (callback != null) {
            surfaceView.getHolder().addCallback(callback);
        }

        // One-shot listener: on the first surfaceCreated it swaps the current fields for the new
        // view and adapter, then unregisters itself so later re-creations do not swap again.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                attachSurface(VideoSurfaceController.this.surfaceView, VideoSurfaceController.this.surfaceCallback,
                        callback, surfaceView, surfaceCallback);
                holder.removeCallback(this);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        surfaceView.setFocusable(false);
        surfaceView.setLayoutParams(lp);
        // Keeps the screen on while this surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);

        // The view is added on the UI thread through GuardedRunnable; surfaceCreated can only fire
        // once it is attached.
        activity.runOnUiThread(new GuardedRunnable(this, new SurfaceAttachRunnable(this, surfaceView)));

        return surfaceView.hashCode();
    }

    /**
     * With no current view the new pair is adopted at once; otherwise the old view's callbacks are
     * removed and the switch is posted to the UI thread.
     */
    private void attachSurface(SurfaceView existingSurfaceView,
                                SurfaceCallbackAdapter existingCallbackAdapter, SurfaceHolder.Callback callback,
                                SurfaceView newSurfaceView, SurfaceCallbackAdapter newSurfaceCallback) {

        if (existingSurfaceView == null) {
            surfaceView = newSurfaceView;
            surfaceCallback = newSurfaceCallback;
            return;
        }

        // Detaching the caller's callback and the old adapter stops the old surface's events from
        // reaching the consumer.
        existingSurfaceView.getHolder().removeCallback(callback);
        existingSurfaceView.getHolder().removeCallback(existingCallbackAdapter);

        // SurfaceBindRunnable receives the old view, the new view and the new adapter, wrapped in
        // GuardedRunnable.
        activity.runOnUiThread(new GuardedRunnable(this, new SurfaceBindRunnable(this, existingSurfaceView,
                newSurfaceView, newSurfaceCallback)));
    }

    /**
     * Forwards surfaceCreated to the consumer with the SurfaceView it was built for; the other
     * surface events are ignored.
     */
    static class SurfaceCallbackAdapter implements SurfaceHolder.Callback {

        private final Consumer consumer;
        private final SurfaceView surfaceView;

        SurfaceCallbackAdapter(Consumer consumer, SurfaceView surfaceView) {
            this.consumer = consumer;
            this.surfaceView = surfaceView;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.consumer.accept(surfaceView);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * A SurfaceView that paints the captured bitmap, centred and scaled, when its own surface is
     * created.
     */
    private static class PauseFrameView extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Written by setPauseFrame and hidePauseFrame and read while drawing; null means there is
         * nothing to paint.
         */
        private Bitmap frame;
        private final Paint paint = new Paint();
        /**
         * Both scale factors default to 1, which draws the frame at its own pixel size.
         */
        public float scaleX = 1.0F;
        public float scaleY = 1.0F;

        public PauseFrameView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            if (frame != null) {
                canvas.scale(scaleX, scaleY);
                // The scale is applied first, so it also scales the offsets. Each offset is half
                // the size difference, rounded: a 1280-wide frame in a 1920-wide view starts at x
                // = 320, and a frame larger than the view gets a negative offset.
                canvas.drawBitmap(frame, Math.round((getWidth() - frame.getWidth()) / 2.), Math.round((getHeight() - frame.getHeight()) / 2.), paint);
            } else {
                super.onDraw(canvas);
            }
        }

        @Override
        @SuppressLint("WrongCall")
        public void surfaceCreated(SurfaceHolder holder) {
            // Without a captured frame nothing is locked or drawn.
            if (frame == null) {
                return;
            }
            Canvas canvas = null;
            try {
                try {
                    // lockCanvas can return null when the surface is not ready; the early return
                    // skips the unlock because canvas is still null.
                    canvas = holder.lockCanvas(null);
                    if (canvas == null) {
                        return;
                    }
                    // Drawing is synchronized on the holder object.
                    synchronized (holder) {
                        onDraw(canvas);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error draw pause frame", e);
                }
            } finally {
                // A locked canvas is always posted back, even when drawing threw, so the surface
                // is not left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
