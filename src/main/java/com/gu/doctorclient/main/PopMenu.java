/*
 * Wraps a ListView in a focusable PopupWindow that has a fixed width (R.dimen.popmenu_width) and
 * the height of its content. Items appended with addItems show through an ArrayAdapter backed by
 * itemList. Clicks go to the listener set on the ListView, and the caller dismisses the menu.
 */
package com.gu.doctorclient.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gu.doctorclient.R;

import java.util.ArrayList;

/**
 * A drop-down list of menu items; a touch outside closes it.
 */
public class PopMenu {

	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		// The adapter reads itemList directly, so adding to that list and then calling
		// notifyDataSetChanged is what refreshes the rows.
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, itemList);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take the back key.
		popupWindow.setFocusable(true);
	}

	public void addItems(String[] items) {
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
