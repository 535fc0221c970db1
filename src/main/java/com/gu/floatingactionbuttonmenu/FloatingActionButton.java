package com.gu.floatingactionbuttonmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button showing its icon (android:src) on a blue disc; the items of a FloatingActionMenu
 * and the menu's own button.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable disc = new GradientDrawable();
		disc.setShape(GradientDrawable.OVAL);
		disc.setColor(0xFF1E88E5);
		setBackground(disc);
		setScaleType(ScaleType.CENTER);
	}
}
