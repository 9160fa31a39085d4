/*
 * Slides one view horizontally by a fixed distance to open or close it, keeping a four-value
 * state: closed, opening, opened, closing. open and close start a translation animation and refuse
 * while a slide is running or when the view is already at the target. hideImmediately and
 * showImmediately jump without animation and without callbacks. Only "fully opened" is saved to
 * and restored from a Bundle. onOpen runs when an opening slide starts and onClose when a closing
 * slide ends uncancelled; a right-to-left locale flips the direction.
 */
package ru.bellevio.android.iptv.common.player.slide;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public class SlideController {

    /** Окно закрыто. */
    public static final int STATE_CLOSED = 1;
    /** Идет анимация открытия. */
    public static final int STATE_OPEN_ANIMATION = 2;
    /** Окно открыто. */
    public static final int STATE_OPENED = 3;
    /** Идет анимация закрытия. */
    public static final int STATE_CLOSE_ANIMATION = 4;

    /**
     * Resolves to "SlideController_opened" for every instance, so two controllers must save into
     * separate bundles, as SlideControllerPair does.
     */
    private static final String OPENED_KEY = SlideController.class.getSimpleName() + "_opened";

    /** Длительность анимации окна. */
    private final int duration;
    /** Расстояние, на которое двигается окно. */
    private final int slideDistance;
    /** Дочерний view. */
    private final View view;

    /** Текущее состояние view. */
    private int state;
    /** Callback, который вызывается когда view становится виден. */
    private Runnable onOpen = EMPTY_ACTION;
    /** Callback, который вызывается когда view скрыт. */
    private Runnable onClose = EMPTY_ACTION;

    static final Runnable EMPTY_ACTION = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * @param view               окно, которое сдвигается анимацией.
     * @param slideDistance      расстояние в px, которое окно сдвигает для анимации
     * @param savedInstanceState для сохранения/восстановления состояния окна.
     */
    private SlideController(final View view,
                            final int slideDistance,
                            final int animationDuration,
                            @Nullable final Bundle savedInstanceState, final String name) {

        this.view = view;
        this.slideDistance = slideDistance;
        this.duration = animationDuration;
        // A missing bundle or key starts the view closed; a restore yields only STATE_OPENED or
        // STATE_CLOSED, never an animation state.
        this.state = savedInstanceState != null && savedInstanceState.getBoolean(OPENED_KEY, false) ? SlideController.STATE_OPENED : SlideController.STATE_CLOSED;
    }

    /** Анимация. */
    private boolean slide(final boolean open) {
        final int targetState = open ? SlideController.STATE_OPEN_ANIMATION : SlideController.STATE_CLOSE_ANIMATION;
        // A slide already in progress is never interrupted or reversed: the call returns false and
        // runs no callback.
        if (state == SlideController.STATE_OPEN_ANIMATION || state == SlideController.STATE_CLOSE_ANIMATION) {
            return false;
        }

        if (open ? state == SlideController.STATE_OPENED : state == SlideController.STATE_CLOSED) {
            return false;
        }
        if (isOpened() == open) {
            (open ? onOpen : onClose).run();
            return false;
        }

        state = targetState;
        final boolean rtlLayout = ActionBarUtils.isRtlLayout();
        // The view is made visible for both directions; closing never hides it, only moves it.
        view.setVisibility(View.VISIBLE);
        // Opening moves right in a left-to-right layout and left in a right-to-left one. Example:
        // slideDistance 300 gives +300 for a left-to-right open, -300 for a close, and -300 for a
        // right-to-left open.
        final int distance = open != rtlLayout ? slideDistance : -slideDistance;
        // Computed before the animation starts, so a cancel can snap the view to where the slide
        // would have ended.
        final float endTranslationX = view.getTranslationX() + distance;
        view.animate().translationXBy(distance)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    // Lets onAnimationEnd, which also fires after a cancel, know that the cancel
                    // handler already set the final state.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(final Animator animation) {
                        if (open) {
                            onOpen.run();
                        }
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (cancelled) {
                            return;
                        }
                        // The state is updated before onClose runs, so the callback sees a closed
                        // panel and may start another slide at once.
                        state = open ? SlideController.STATE_OPENED : SlideController.STATE_CLOSED;
                        if (!open) {
                            onClose.run();
                        }
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        // A cancel finishes the slide at once, without onClose: the view takes its
                        // end position and the end state.
                        cancelled = true;
                        view.setTranslationX(endTranslationX);
                        state = open ? SlideController.STATE_OPENED : SlideController.STATE_CLOSED;
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                });

        // True only when a slide animation was actually started.
        return true;
    }

    /**
     * savedInstanceState may be null, in which case the controller starts closed.
     */
    public static SlideController create(final View view,
                                         final int slideDistance,
                                         final int animationDuration,
                                         @Nullable final Bundle savedInstanceState,
                                         final String name) {

        return new SlideController(view, slideDistance, animationDuration, savedInstanceState, name);
    }

    public boolean close() {
        return slide(false);
    }

    /**
     * A closing panel already counts as closed, while isOpened counts only a fully opened one.
     */
    public boolean isClosed() {
        return state == SlideController.STATE_CLOSED || state == SlideController.STATE_CLOSE_ANIMATION;
    }

    public boolean isOpened() {
        return state == SlideController.STATE_OPENED;
    }

    public boolean isOpenOrOpening() {
        return state == SlideController.STATE_OPENED || state == SlideController.STATE_OPEN_ANIMATION;
    }

    public void saveState(final Bundle savedInstanceState) {
        // Any state but STATE_OPENED, including an opening slide, is stored as false and restores
        // as closed.
        savedInstanceState.putBoolean(OPENED_KEY, state == SlideController.STATE_OPENED);
    }

    public boolean open() {
        return slide(true);
    }

    public void hideImmediately() {
        // Cancelling a running slide first snaps it to its end through the cancel handler. An
        // opening slide thus becomes opened and is then moved back below, while a closing one is
        // left closed.
        view.animate().cancel();
        if (isOpened()) {
            final boolean rtlLayout = ActionBarUtils.isRtlLayout();
            // Moves by the same amount a closing slide would, without running onClose.
            view.setX(view.getX() + (rtlLayout ? slideDistance : -slideDistance));
            state = SlideController.STATE_CLOSED;
        }
    }

    /**
     * Returns the callback it replaces, unlike setOnOpen, so a caller can chain it and put it back
     * later, as SlideControllerPair.ClosePanelAction does.
     */
    public Runnable setOnClose(final Runnable onClose) {
        final Runnable previous = this.onClose;
        this.onClose = onClose;
        return previous;
    }

    public void showImmediately() {
        view.animate().cancel();
        if (!isOpened()) {
            final boolean rtlLayout = ActionBarUtils.isRtlLayout();
            // Moves by the same amount an opening slide would, without running onOpen.
            view.setX(view.getX() + (rtlLayout ? -slideDistance : slideDistance));
            state = SlideController.STATE_OPENED;
        }
    }

    /** Устанавливает callback, который вызывается когда view становится видимым. */
    public SlideController setOnOpen(final Runnable onOpen) {
        this.onOpen = onOpen;
        return this;
    }
}
