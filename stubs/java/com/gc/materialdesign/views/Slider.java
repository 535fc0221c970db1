// A small in-process stand-in for the Slider of the material design widget library, written from the app's callers: members only as called.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gu.doctorclient.R;

/** A horizontal bar with a ball that picks a whole value from min to max (app:min, app:max). */
public class Slider extends View {

	public interface OnValueChangedListener {
		void onValueChanged(int value);
	}

	private int min;
	private int max;
	private int value;
	private OnValueChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Slider);
		min = a.getInt(R.styleable.Slider_min, 0);
		max = a.getInt(R.styleable.Slider_max, 100);
		a.recycle();
		value = min;
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	/** Moves the ball without telling the listener. */
	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float r = getHeight() / 2f;
		float f = (event.getX() - r) / Math.max(1, getWidth() - 2 * r);
		f = f < 0 ? 0 : f > 1 ? 1 : f;
		int v = min + Math.round(f * (max - min));
		if (v != value) {
			value = v;
			if (listener != null) {
				listener.onValueChanged(v);
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		float len = getWidth() - 2 * r;
		int v = value < min ? min : value > max ? max : value;
		float x = r + (max == min ? 0 : len * (v - min) / (max - min));
		paint.setStrokeWidth(r / 3);
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(r, r, r + len, r, paint);
		paint.setColor(0xFF4CAF50);
		canvas.drawLine(r, r, x, r, paint);
		canvas.drawCircle(x, r, r * 0.7f, paint);
	}
}
