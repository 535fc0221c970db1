// A small in-process stand-in for the Yalantis context menu library, written from the app's callers: members only as called.
package com.yalantis.contextmenu.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

/**
 * Full-screen menu: a column of square icons (side = the action bar size) at the top right, each with
 * its title on the left. A tap tells the host activity, which must implement OnMenuItemClickListener,
 * and then closes the menu. Back closes it; a tap beside the column only when closable outside.
 */
public class ContextMenuDialogFragment extends DialogFragment implements View.OnClickListener {
	private MenuParams params;
	private OnMenuItemClickListener listener;

	public static ContextMenuDialogFragment newInstance(MenuParams params) {
		ContextMenuDialogFragment f = new ContextMenuDialogFragment();
		f.params = params;
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnMenuItemClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(0x99000000);
		if (params.closableOutside) {
			root.setOnClickListener(this);
		}
		LinearLayout column = new LinearLayout(getActivity());
		column.setOrientation(LinearLayout.VERTICAL);
		int size = params.actionBarSize;
		for (int i = 0; i < params.menuObjects.size(); i++) {
			MenuObject m = params.menuObjects.get(i);
			LinearLayout row = new LinearLayout(getActivity());
			row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			row.setBackgroundColor(Color.WHITE);
			row.setTag(i);
			row.setOnClickListener(this);
			if (m.title != null) {
				TextView tv = new TextView(getActivity());
				tv.setText(m.title);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(size / 3, 0, size / 3, 0);
				row.addView(tv);
			}
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			if (m.bitmap != null) {
				iv.setImageBitmap(m.bitmap);
			} else if (m.drawable != null) {
				iv.setImageDrawable(m.drawable);
			} else if (m.resource != 0) {
				iv.setImageResource(m.resource);
			}
			row.addView(iv, new LinearLayout.LayoutParams(size, size));
			column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		}
		root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && listener != null) {
			listener.onMenuItemClick(v, (Integer) v.getTag());
		}
		dismiss();
	}
}
