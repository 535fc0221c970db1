/*
 * A ViewPager subclass that only adds the two-argument constructor used when it is inflated from
 * an XML layout.
 */
package com.gu.imagescan;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PicViewPager extends ViewPager {

	public PicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
