/*
 * Picasso transformation that puts an icon onto a square rounded-rectangle background in the
 * preferred icons color. The source is centered in a square whose side is its longer dimension.
 * The key includes the color, so results for different colors are cached separately.
 */
package ru.bellevio.android.iptv.common.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public class RoundRectTransformation implements Transformation {

    private final AppPreferences settings;

    public RoundRectTransformation(AppPreferences settings) {
        this.settings = settings;
    }

    @Override
    public String key() {
        return "roundrect" + settings.getIconsBackgroundColor();
    }

    @Override
    public Bitmap transform(Bitmap src) {
        // E.g. a 200x100 source gives a 200x200 output, with the source drawn at (0,50).
        final int width = src.getWidth() > src.getHeight() ? src.getWidth() : src.getHeight();
        final Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, width, width);

        final int dx = (width - src.getWidth()) / 2;
        final int dy = (width - src.getHeight()) / 2;
        final Rect dstRect = new Rect(dx, dy, src.getWidth() + dx, src.getHeight() + dy);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int backgroundColor = settings.getIconsBackgroundColor();
        if (backgroundColor == LetterIconDrawable.NO_COLOR) {
            paint.setAlpha(0);
        } else {
            paint.setColor(backgroundColor);
        }

        BaseIconDrawable.drawRoundRect(canvas, rect, paint);

        Paint maskPaint = new Paint();
        // With a background color, SRC_ATOP draws the icon only where the rounded background is,
        // clipping it to the corners. With NO_COLOR, the icon is drawn plainly over the
        // transparent bitmap.
        if (backgroundColor != LetterIconDrawable.NO_COLOR) {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        canvas.drawBitmap(src, null, dstRect, maskPaint);

        // The source is recycled because a new bitmap is returned in its place, as Picasso expects
        // of transformations.
        src.recycle();
        return output;
    }
}
