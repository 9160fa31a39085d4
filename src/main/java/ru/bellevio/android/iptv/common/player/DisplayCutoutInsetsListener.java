package ru.bellevio.android.iptv.common.player;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class DisplayCutoutInsetsListener implements OnApplyWindowInsetsListener {
    public final FrameLayout leftContainer;
    public final FrameLayout rightContainer;

    public DisplayCutoutInsetsListener(FrameLayout leftContainer, FrameLayout rightContainer) {
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
    }

    /**
     * Sizes the side containers to the cutout's safe insets at full height. For example, a left
     * safe inset of 80 px gives an 80 px wide left container. With no cutout the layouts stay as
     * they were.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
        if (displayCutout != null) {
            int safeInsetLeft = displayCutout.getSafeInsetLeft();
            int safeInsetRight = displayCutout.getSafeInsetRight();
            leftContainer.setLayoutParams(new FrameLayout.LayoutParams(safeInsetLeft, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            rightContainer.setLayoutParams(new FrameLayout.LayoutParams(safeInsetRight, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }
        // Returned unconsumed so other views still receive the insets.
        return insets;
    }
}
