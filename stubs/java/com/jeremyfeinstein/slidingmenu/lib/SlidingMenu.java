// A small in-process stand-in for SlidingMenu (the SlidingMenu library), written from the app's callers: members only as called.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Takes over an activity's content view and lays a menu over its right (or left) side, leaving
 * the behind offset of the content uncovered, with a shadow along the menu's edge and the content
 * dimmed by the fade degree. With TOUCHMODE_FULLSCREEN a swipe towards the menu side opens it; a
 * tap on the uncovered content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Only the content view slides; the window's decor stays. */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout above;
	private final FrameLayout behind;
	private int mode;
	private int touchModeAbove;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private boolean showing;
	private boolean closing;
	private float downX;
	private float downY;
	private final int touchSlop;

	public SlidingMenu(Activity activity) {
		super(activity);
		above = new FrameLayout(activity);
		behind = new FrameLayout(activity);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(GONE);
		behind.setClickable(true);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the activity's content views into this layout and puts it in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(v);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) {
			lp.leftMargin = behindOffset;
		} else {
			lp.rightMargin = behindOffset;
		}
		behind.setLayoutParams(lp);
		behind.setVisibility(VISIBLE);
		showing = true;
		invalidate();
	}

	public void showContent() {
		behind.setVisibility(GONE);
		showing = false;
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == behind && showing) {
			canvas.drawColor(((int) (fadeDegree * 255)) << 24);
			if (shadow != null) {
				int edge = mode == RIGHT ? behind.getLeft() : behind.getRight();
				shadow.setBounds(mode == RIGHT ? edge - shadowWidth : edge, 0, mode == RIGHT ? edge : edge + shadowWidth, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private boolean onContent(float x) {
		return mode == RIGHT ? x < behind.getLeft() : x > behind.getRight();
	}

	private boolean swipeOpens(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return !showing && touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (mode == RIGHT ? dx < 0 : dx > 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			closing = showing && onContent(downX);
			return closing;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && swipeOpens(ev)) {
			showMenu();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && swipeOpens(ev)) {
			showMenu();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && closing) {
			closing = false;
			showContent();
		}
		return true;
	}
}
