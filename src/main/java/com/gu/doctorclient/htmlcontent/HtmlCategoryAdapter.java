/*
 * The category column reads each row's name and checked flag straight from the shared bean list.
 * It holds no selection state of its own, so marking a category checked in the list shows only
 * after the column is refreshed.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.HtmlMenuJsonBean;
import com.gu.doctorclient.R;

import java.util.List;

/**
 * The category column: one row per category name, the checked one shown selected.
 */
public class HtmlCategoryAdapter extends BaseAdapter {
	private List<HtmlMenuJsonBean> list;
	private LayoutInflater inflater;

	public HtmlCategoryAdapter(Context context, List<HtmlMenuJsonBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because the row is cast to one below.
			convertView = inflater.inflate(R.layout.html_category_list_item, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(list.get(position).getName());
		// Selection is set on every bind, so a recycled row never keeps a previous row's state.
		tv.setSelected(list.get(position).isIschecked());
		return convertView;
	}
}
