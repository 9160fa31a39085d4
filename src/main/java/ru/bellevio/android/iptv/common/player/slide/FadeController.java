/*
 * Fades one view in or out over 500 ms and tracks where it is heading. While a fade runs,
 * visibilityOverride holds its target, so isVisible and getVisibilityState report the destination;
 * otherwise they read View.isShown. The view becomes VISIBLE and enabled, and onShown runs, when a
 * fade-in starts. It becomes GONE and disabled after onHidden runs when a fade-out ends. State
 * codes reuse SlideController's four constants.
 */
package ru.bellevio.android.iptv.common.player.slide;

import android.animation.Animator;
import android.view.View;

public class FadeController {

    /**
     * Default for both callbacks, so they can be run without a null check; passing null to a
     * setter makes the next run throw.
     */
    private static final Runnable EMPTY_ACTION = new Runnable() {
        @Override
        public void run() {
        }
    };

    /** View, которая будет находиться в одной из четырех состояний. */
    private final View view;
    /** Callback для вызова при показе view. */
    private Runnable onShown = EMPTY_ACTION;
    /** Callback для вызова, когда view спрятана. */
    private Runnable onHidden = EMPTY_ACTION;
    /** Целевая видимость во время анимации, null вне анимации. */
    private Boolean visibilityOverride;

    private FadeController(final View view) {
        this.view = view;
    }

    public static FadeController wrap(final View view) {
        return new FadeController(view);
    }

    /**
     * Example: during a fade-in this returns STATE_OPEN_ANIMATION (2); once it ends, the override
     * is cleared and a shown view yields STATE_OPENED (3).
     */
    public int getVisibilityState() {
        if (visibilityOverride != null) {
            return visibilityOverride ? SlideController.STATE_OPEN_ANIMATION : SlideController.STATE_CLOSE_ANIMATION;
        } else {
            return view.isShown() ? SlideController.STATE_OPENED : SlideController.STATE_CLOSED;
        }
    }

    public boolean isVisible() {
        return visibilityOverride != null ? visibilityOverride : view.isShown();
    }

    public FadeController setOnHidden(final Runnable onHidden) {
        this.onHidden = onHidden;
        return this;
    }

    public FadeController setOnShown(final Runnable onShown) {
        this.onShown = onShown;
        return this;
    }

    public boolean setVisible(final boolean visible) {
        // Already visible, or already fading toward the target: the matching callback runs at once
        // and no animation starts, so repeating a call runs its callback again.
        if (isVisible() == visible) {
            (visible ? onShown : onHidden).run();
            return false;
        }

        // Cancelling first fires the old listener's onAnimationCancel, which clears
        // visibilityOverride; the new target must therefore be stored only after this line.
        view.animate().cancel();

        view.animate().alpha(visible ? 1f : 0f).setDuration(500).setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // A cancelled fade still reaches onAnimationEnd, but its override was
                        // already cleared, so a cancelled fade-out never hides the view or runs
                        // onHidden.
                        if (visibilityOverride != null) {
                            if (!visible) {
                                onHidden.run();
                                applyVisibility(false);
                            }
                            visibilityOverride = null;
                        }
                    }

                    @Override
                    public void onAnimationStart(final Animator animator) {
                        if (visible) {
                            view.setAlpha(0f);
                            applyVisibility(true);
                            onShown.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animator) {
                        visibilityOverride = null;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animator) {
                    }

                    private void applyVisibility(final boolean visible) {
                        view.setVisibility(visible ? View.VISIBLE : View.GONE);
                        view.setEnabled(visible);
                    }
                }
        );

        // Set after the animation is scheduled; the listener callbacks run later on the animation
        // frame, by which time the override holds this target.
        visibilityOverride = visible;
        // True means a fade was started, false that the view was already at or heading to the
        // target.
        return true;
    }
}
