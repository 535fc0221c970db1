// A small in-process stand-in for SmartTabLayout (the SmartTabLayout library), written from the app's callers: members only as called.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, sharing the width evenly, with a bar under the current one. A
 * tab shows the page title unless a TabProvider makes the tab views. Tapping a tab shows its page.
 */
public class SmartTabLayout extends LinearLayout {

	public interface TabProvider {
		View createTabView(ViewGroup container, int position, PagerAdapter adapter);
	}

	private TabProvider tabProvider;
	private int selected;
	private final Paint paint = new Paint();

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		paint.setColor(0xFFFFFFFF);
	}

	public void setCustomTabView(TabProvider provider) {
		this.tabProvider = provider;
	}

	public void setViewPager(final ViewPager viewPager) {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (tabProvider != null) {
				tab = tabProvider.createTabView(this, i, adapter);
			} else {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(0xFFFFFFFF);
				tv.setText(adapter.getPageTitle(i));
				tab = tv;
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(selected);
		if (tab != null) {
			float h = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
		}
	}
}
