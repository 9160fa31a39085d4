/*
 * Shows a message with one action button, either in a snackbar view already placed in the layout
 * or as a Material Snackbar. The in-layout view is used only on TV devices, for indefinite
 * duration, when the anchor's hierarchy contains a view with the snackbar id. Both kinds are
 * wrapped in a SnackbarHandle, so dismiss and isShowing behave the same for either. setAction and
 * setMaxLines return this for chaining and must be called before show, which reads them. dismiss
 * and isShowing need show to have run first.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;

/**
 * Uses a TV Snackbar or Google Snackbar depending on the environment.
 */
public class SnackbarHelper {
    private final View anchorView;
    private final int messageRes;
    private final int duration;
    /**
     * Set by show and replaced on each call; it stays null until the first show.
     */
    private SnackbarHandle currentSnackbar;

    private int maxLines = 1;
    /**
     * Pair of action string resource id and click listener, read by show in both branches.
     */
    private Pair pendingAction;

    public SnackbarHelper(@NonNull View anchorView, @StringRes int messageRes, int duration) {
        this.anchorView = anchorView;
        this.messageRes = messageRes;
        this.duration = duration;
    }

    public void dismiss() {
        currentSnackbar.dismiss();
    }

    public boolean isShowing() {
        return currentSnackbar.isShowing();
    }

    public SnackbarHelper setAction(@StringRes int actionText, View.OnClickListener listener) {
        this.pendingAction = new Pair(actionText, listener);
        return this;
    }

    public SnackbarHelper setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public void show() {
        View view = anchorView.findViewById(R.id.snackbar);
        // All three conditions must hold to reuse the layout view; otherwise a Material Snackbar
        // is made on the anchor.
        if (DeviceUtils.isTvDevice(anchorView.getContext()) && duration == Snackbar.LENGTH_INDEFINITE && view != null) {
            currentSnackbar = new ViewSnackbarWrapper(view);

            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setText(messageRes);
            textView.setMaxLines(maxLines);

            Button button = view.findViewById(R.id.snackbar_action);
            TintUtils.setSelectableBackground(button);

            // The first element is unboxed to the action's string resource id.
            button.setText(((int) pendingAction.first));
            button.setOnClickListener((View.OnClickListener) pendingAction.second);

            view.setVisibility(View.VISIBLE);

            currentSnackbar = new ViewSnackbarWrapper(view);
        } else {
            Snackbar snackbar = Snackbar.make(anchorView, messageRes, duration);
            ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(maxLines);
            snackbar.setAction((int)pendingAction.first, (View.OnClickListener) pendingAction.second);
            snackbar.show();

            // The action view is styled after show, using the TV selectable background in both
            // environments.
            View action = snackbar.getView().findViewById(R.id.snackbar_action);
            action.setBackgroundResource(R.drawable.selectable_list_item_background_tv);
            TintUtils.setSelectableBackground(action);

            currentSnackbar = new SnackbarWrapper(snackbar);
        }
    }

    private interface SnackbarHandle {
        boolean isShowing();
        void dismiss();
    }

    private static class SnackbarWrapper implements SnackbarHandle {
        private final Snackbar snackbar;

        public SnackbarWrapper(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        @Override
        public boolean isShowing() {
            // isShownOrQueued also counts a snackbar still waiting in the queue as showing.
            return snackbar.isShownOrQueued();
        }

        @Override
        public void dismiss() {
            snackbar.dismiss();
        }
    }

    private static class ViewSnackbarWrapper implements SnackbarHandle {
        private final View view;

        public ViewSnackbarWrapper(View view) {
            this.view = view;
        }

        @Override
        public boolean isShowing() {
            // isShown is true only while the view and all its ancestors are visible and attached.
            return view.isShown();
        }

        @Override
        public void dismiss() {
            // GONE hides the view without removing it, so the next show can make it visible again.
            view.setVisibility(View.GONE);
        }
    }
}
