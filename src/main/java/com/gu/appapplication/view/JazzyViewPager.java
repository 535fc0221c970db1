package com.gu.appapplication.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a page-turn effect. It keeps each page's view by position and reports through
 * ScrollFinish the page it comes to rest on.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, FlipHorizontal
	}

	private HashMap<Integer, View> objs = new HashMap<Integer, View>();
	private ScrollFinish scrollFinish;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(false, effect == TransitionEffect.FlipHorizontal ? new FlipTransformer() : null);
	}

	public void setObjectForPosition(View view, int position) {
		objs.put(position, view);
	}

	public View getObjectForPosition(int position) {
		return objs.get(position);
	}

	public void setScrollFinishListener(ScrollFinish scrollFinish) {
		this.scrollFinish = scrollFinish;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (offsetPixels == 0 && scrollFinish != null) {
			scrollFinish.onFinish(position);
		}
	}

	/** Turns the page about its vertical axis; the back half of the turn is hidden. */
	static class FlipTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			boolean turning = position > -1 && position < 1;
			page.setTranslationX(turning ? -position * page.getWidth() : 0);
			page.setRotationY(turning ? 180 * position : 0);
			page.setVisibility(!turning || Math.abs(position) < 0.5f ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
