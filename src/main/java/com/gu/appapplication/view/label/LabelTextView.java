package com.gu.appapplication.view.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a label drawn on a band across its top right corner. An empty label draws no band.
 */
public class LabelTextView extends TextView {

	private String labelText;
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	// Distance of the band from the corner and its width, in pixels.
	private float distance;
	private float height;

	public LabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		distance = 20 * density;
		height = 16 * density;
		bgPaint.setColor(Color.parseColor("#FF5A5A"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labelText == null || labelText.length() == 0) {
			return;
		}
		int w = getWidth();
		path.reset();
		path.moveTo(w - distance - height, 0);
		path.lineTo(w - distance, 0);
		path.lineTo(w, distance);
		path.lineTo(w, distance + height);
		path.close();
		canvas.drawPath(path, bgPaint);

		// The text is centred on the middle of the band and turned along it.
		float c = (distance + height / 2) / 2;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.save();
		canvas.translate(w - c, c);
		canvas.rotate(45);
		canvas.drawText(labelText, 0, -(fm.ascent + fm.descent) / 2, textPaint);
		canvas.restore();
	}

}
