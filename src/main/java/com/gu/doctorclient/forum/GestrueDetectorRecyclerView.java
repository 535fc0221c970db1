/*
 * RecyclerView that lets an externally set GestureDetector see every touch event before normal
 * RecyclerView handling.
 */
package com.gu.doctorclient.forum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestrueDetectorRecyclerView extends RecyclerView {
	private GestureDetector detector;

	public GestrueDetectorRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (null != detector){
			// The detector's result is ignored and super still handles the event, so scrolling
			// keeps working; without a detector it acts as a plain RecyclerView.
			detector.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	public GestureDetector getDetector() {
		return detector;
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}
}
