/*
 * Colors drawables, menu icons, button icons and progress bars with colors read from the current
 * theme. getThemeColor resolves one theme attribute through a shared one-element buffer, and most
 * public methods take their color from the colorControlNormal attribute. Tinting wraps each
 * drawable with DrawableCompat and mutates it first, so the tint does not reach other users of the
 * same resource. Progress bars get their background and secondary layers faded by the theme's
 * disabledAlpha.
 */
package ru.bellevio.android.iptv.common.util;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

public class TintUtils {

    public static final int NONE = 0;
    /**
     * Reused for every attribute lookup instead of allocating a new array on each call.
     */
    private final static int[] attrBuffer = new int[1];
    private final static TypedValue typedValueBuffer = new TypedValue();

    private static int getControlColor(Context context) {
        return getThemeColor(context, R.attr.colorControlNormal);
    }

    private static int getThemeColor(Context context, int attr) {
        int[] attrArray = attrBuffer;
        attrArray[0] = attr;
        TypedArray ta = context.obtainStyledAttributes(null, attrArray);
        try {
            // Returns 0 when the theme does not define the attribute; recycle releases the
            // TypedArray however the read ends.
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }

    private static void applyTint(Drawable drawable, int color) {
        if (drawable == null)
            return;

        // SRC_IN keeps the drawable's shape and alpha and replaces its color with the given one.
        drawable.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public static void setSelectableBackground(View view) {
		// Returns early before Lollipop and in TV mode, leaving the view's background unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;

		Context context = view.getContext();
		if (AppPreferences.getInstance(context).isTvMode())
			return;

		view.setBackgroundResource(R.drawable.selectable_list_item_background);
	}

    public static void tintButtonDrawables(Button button) {
        // Slots come in start, top, end, bottom order; empty slots stay empty, and filled ones are
        // replaced by tinted wrappers.
        Drawable[] drawables = button.getCompoundDrawablesRelative();
        int drawableCount = drawables.length;
        int tintColor = getControlColor(button.getContext());

        if (drawableCount > 0) {
            Drawable d1 = drawables[0];
            Drawable d2 = drawables[1];
            Drawable d3 = drawables[2];
            Drawable d4 = drawables[3];

            button.setCompoundDrawablesRelative(
                    d1 != null ? wrapAndTint(drawables[0], tintColor) : null,
                    d2 != null ? wrapAndTint(drawables[1], tintColor) : null,
                    d3 != null ? wrapAndTint(drawables[2], tintColor) : null,
                    d4 != null ? wrapAndTint(drawables[3], tintColor) : null);
        }
    }

    public static Drawable wrapAndTint(Drawable drawable, int tintColor) {
        // The original is mutated after wrapping so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable tinted = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(tinted, tintColor);
        return tinted;
    }

    public static Drawable tintWithContext(Drawable drawable, Context context) {
        return wrapAndTint(drawable, getControlColor(context));
    }

    public static void tintImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        Drawable tinted = tintWithContext(d, imageView.getContext());
        imageView.setImageDrawable(tinted);
    }

    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null)
                item.setIcon(wrapAndTint(icon, color));
        }
    }

    public static void tintMenuIcons(Menu menu, Context context) {
        tintMenuIcons(menu, TintUtils.getControlColor(context));
    }

    public static void tintMenuItem(MenuItem parent, Context parentContext, Context subItemContext) {
        // The item's own icon uses the parent context's color and the submenu icons use the
        // sub-item context's color, so the two can follow different themes.
        int parentTintColor = TintUtils.getControlColor(parentContext);
        Drawable icon = parent.getIcon();
        if (icon != null)
            parent.setIcon(TintUtils.wrapAndTint(icon, parentTintColor));

        SubMenu submenu = parent.getSubMenu();
        if (submenu != null) {
            int submenuTintColor = getControlColor(subItemContext);
            tintMenuIcons(submenu, submenuTintColor);
        }
    }

    public static void tintProgressBar(ProgressBar progressBar) {
        Drawable d = progressBar.getProgressDrawable();
        Context context = progressBar.getContext();
        // Only layered progress drawables are tinted; any other kind is left unchanged.
        if (d instanceof LayerDrawable) {
            LayerDrawable progressDrawable = (LayerDrawable)d;

            int normalColor = getThemeColor(context, R.attr.colorControlNormal);
            int activatedColor = getThemeColor(context, R.attr.colorControlActivated);

            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = TintUtils.typedValueBuffer;
            // Both names point at the same shared buffer, so alphaValue holds the disabledAlpha
            // that resolveAttribute just wrote.
            TypedValue alphaValue = typedValueBuffer;
            theme.resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);

            // Background and secondary layers keep their color but scale its alpha, so an opaque
            // color with disabledAlpha 0.3 gets alpha round(255 × 0.3) = 77.
            applyTint(
                    progressDrawable.findDrawableByLayerId(android.R.id.background),
                    ColorUtils.setAlphaComponent(normalColor,
                            Math.round(Color.alpha(normalColor) * alphaValue.getFloat())));

            applyTint(
                    progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress),
                    ColorUtils.setAlphaComponent(activatedColor,
                            Math.round(Color.alpha(activatedColor) * alphaValue.getFloat())));

            // The main progress layer keeps the full activated color.
            applyTint(
                    progressDrawable.findDrawableByLayerId(android.R.id.progress),
                    activatedColor);
        }
    }

}
