// A small in-process stand-in for the SlideSwitch widget library, written from the app's callers: members only as called.
package com.leaking.slideswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gu.doctorclient.R;

public class SlideSwitch extends View {

	public interface SlideListener {
		void open(int position);

		void close(int position);
	}

	private boolean isOpen;
	private int position;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideSwitch);
		isOpen = a.getBoolean(R.styleable.SlideSwitch_isOpen, false);
		a.recycle();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setPostion(int position) {
		this.position = position;
	}

	public boolean getState() {
		return isOpen;
	}

	/** Sets the state and tells the listener, as a tap does. */
	public void setState(boolean open) {
		setStateNoCallListener(open);
		if (listener != null) {
			if (open) {
				listener.open(position);
			} else {
				listener.close(position);
			}
		}
	}

	public void setStateNoCallListener(boolean open) {
		isOpen = open;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setState(!isOpen);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(isOpen ? 0xFF3EC06B : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(isOpen ? w - r : r, r, r - 3, paint);
	}
}
