package com.gu.floatingactionbuttonmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons (the children given in the layout) above a menu button. The
 * menu button opens the menu, showing the children, and closes it again; each change is told to
 * the OnMenuToggleListener.
 */
public class FloatingActionMenu extends LinearLayout {

	public interface OnMenuToggleListener {
		void onMenuToggle(boolean opened);
	}

	private FloatingActionButton menuButton;
	private boolean opened;
	private OnMenuToggleListener toggleListener;

	public FloatingActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(GONE);
		}
		menuButton = new FloatingActionButton(getContext());
		menuButton.setImageResource(android.R.drawable.ic_input_add);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(true);
			}
		});
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		addView(menuButton, new LayoutParams(size, size));
	}

	public void setOnMenuToggleListener(OnMenuToggleListener listener) {
		this.toggleListener = listener;
	}

	public boolean isOpened() {
		return opened;
	}

	/** Closes an open menu; a closed one stays as it is. */
	public void close(boolean animate) {
		if (opened) {
			toggle(animate);
		}
	}

	private void toggle(boolean animate) {
		opened = !opened;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != menuButton) {
				child.setVisibility(opened ? VISIBLE : GONE);
				if (opened && animate) {
					AlphaAnimation fade = new AlphaAnimation(0, 1);
					fade.setDuration(200);
					child.startAnimation(fade);
				}
			}
		}
		// The plus turns into a cross while the menu is open.
		menuButton.setRotation(opened ? 45 : 0);
		if (toggleListener != null) {
			toggleListener.onMenuToggle(opened);
		}
	}
}
