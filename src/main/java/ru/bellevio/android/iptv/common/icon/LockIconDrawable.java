/*
 * Drawable for a locked item: a gray rounded rectangle with a lock icon centered on it, both at
 * alpha 210. setBounds repositions the icon whenever the bounds change.
 */
package ru.bellevio.android.iptv.common.icon;

import OnlineTV.iptv.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class LockIconDrawable extends BaseIconDrawable {

    private final Drawable icon;

    public LockIconDrawable(Context context) {
        icon = ContextCompat.getDrawable(context, R.drawable.ic_lock_white_36dp);
        setAlpha(210);
        icon.setAlpha(210);
    }

    @Override
    protected void drawContent(Canvas canvas, Rect bounds, Paint paint) {
        paint.setColor(Color.GRAY);
        paint.setAlpha(getAlpha());
        drawRoundRect(canvas, bounds, paint);

        icon.draw(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Offsets use only the width and height, e.g. 96x96 bounds and a 36x36 icon give icon
        // bounds 30,30 to 66,66.
        final int dx = (right - left - icon.getIntrinsicWidth()) / 2;
        final int dy = (bottom - top - icon.getIntrinsicHeight()) / 2;
        icon.setBounds(dx, dy, dx + icon.getIntrinsicWidth(), dy + icon.getIntrinsicHeight());
    }
}
