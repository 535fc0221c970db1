/*
 * Two steps keep an image and its text line in line. getSize grows the line's font metrics so that
 * a drawable taller than the text still fits. draw then centres the drawable between the line's
 * top and bottom.
 */
package com.gu.appapplication.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan whose drawable is centred on the middle of the text line instead of sitting on the
 * baseline.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			// Ascent is negative, so with ascent -20 and descent 6 the text's middle is -7.
			int centerY = (pfm.ascent + pfm.descent) / 2;
			int half = rect.height() / 2;
			// With a drawable 40 tall, half is 20: ascent becomes min(-20, -27) = -27 and descent
			// max(6, 13) = 13, so the line grows to hold it.
			fm.ascent = fm.top = Math.min(pfm.ascent, centerY - half);
			fm.descent = fm.bottom = Math.max(pfm.descent, centerY + half);
		}
		// The advance is the right edge of the bounds, so the bounds must be set before the span
		// is measured.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// The offset centres the image in the line, e.g. top 0, bottom 40 and a drawable 30 tall
		// give 5.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2);
		d.draw(canvas);
		canvas.restore();
	}

}
