/*
 * Base for icon drawables that all draw with one shared static Paint. draw skips empty bounds and
 * otherwise passes the canvas, bounds and that Paint to the subclass's drawContent. drawRoundRect
 * gives subclasses and transformations a common rounded background. Alpha is only stored here for
 * subclasses to read, and color filters are ignored.
 */
package ru.bellevio.android.iptv.common.icon;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class BaseIconDrawable extends Drawable {

    /**
     * Shared by every instance; each drawRoundRect call overwrites it.
     */
    private static final RectF sRect = new RectF();
    /**
     * One Paint for every drawable, with centered text and anti-aliasing set once. Subclasses must
     * set color and alpha before each use, because the previous draw leaves its values.
     */
    private static final Paint sPaint = new Paint();
    static {
        sPaint.setTextAlign(Paint.Align.CENTER);
        sPaint.setAntiAlias(true);
    }

    private int alpha = 0xFF;

    protected static void drawRoundRect(Canvas canvas, Rect bounds,
                                        Paint paint) {
        sRect.set(bounds);
        // Corner radius is one sixteenth of the width, e.g. 48 px wide gives 3 px corners.
        final float circleRadius = sRect.width() / 16;
        canvas.drawRoundRect(sRect, circleRadius, circleRadius, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        if (bounds.isEmpty())
            return;

        drawContent(canvas, bounds, sPaint);
    }

    /**
     * @param canvas
     * @param bounds
     * @param paint - the same paint for every call
     */
    protected abstract void drawContent(Canvas canvas, Rect bounds, Paint paint);

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int value) {
        alpha = value;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {}

}
