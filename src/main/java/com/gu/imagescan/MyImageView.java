/*
 * ImageView that reports its measured width and height to one optional listener after each measure
 * pass; with no listener set, it measures as a plain ImageView.
 */
package com.gu.imagescan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a listener its size each time it is measured.
 */
public class MyImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener is called only after super.onMeasure, because getMeasuredWidth and
		// getMeasuredHeight hold the new size only then.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
