/*
 * Placeholder showing a rounded background in a settable color, with one uppercase character of
 * its text centered on it. The character is drawn in a color CategoryColors derives from the text.
 * Background, text color and text size all go through the shared Paint, so every draw sets them
 * again.
 */
package ru.bellevio.android.iptv.common.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.ColorRes;

import app.util.StringUtils;

public class LetterIconDrawable extends BaseIconDrawable {
	/**
	 * Used as the background color, this value makes the background invisible.
	 */
	public static final int NO_COLOR = Color.TRANSPARENT;

	private static final Rect sTextBounds = new Rect();
	private static final char[] sLetter = new char[1];

	private String text;
	/**
	 * Stays -1, opaque white as an ARGB int, until setColor is called.
	 */
	private int color = -1;

	public LetterIconDrawable(String text) {
		this.text = text;
	}

	@Override
	protected void drawContent(Canvas canvas, Rect bounds, Paint paint) {
		// NO_COLOR only zeroes the alpha and keeps whatever color the shared paint last had, so
		// the rectangle is fully transparent.
		if (color == NO_COLOR)
			paint.setAlpha(0);
		else
			paint.setColor(color);
		drawRoundRect(canvas, bounds, paint);

		final int alpha = getAlpha();
        int textColor = CategoryColors.INSTANCE.getColor(text);
        paint.setColor(textColor);
		paint.setAlpha(alpha);

		if (StringUtils.isEmpty(text))
			return;

		// Первая буква или цифра, иначе первый символ
		char letter = text.charAt(0);
		for (int i = 0; i < text.length(); i++) {
			if (Character.isLetterOrDigit(text.charAt(i))) {
				letter = text.charAt(i);
				break;
			}
		}
		sLetter[0] = Character.toUpperCase(letter);

		paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.7f);
		paint.getTextBounds(sLetter, 0, 1, sTextBounds);

		textColor = CategoryColors.INSTANCE.getColor(text);
		paint.setColor(textColor);
		paint.setAlpha(alpha);
		canvas.drawText(sLetter, 0, 1,
				bounds.centerX(),
				bounds.centerY() + sTextBounds.height() / 2.0f - sTextBounds.bottom,
				paint);
	}

	public void setColor(@ColorRes int color) {
		this.color = color;
	}

	public void setText(String prg) {
		text = prg;
	}
}
