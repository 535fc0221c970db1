/*
 * Adapts a list of KanghubangMenuItemData to one-line rows, each showing the item's getContent()
 * text; a row's id is its position.
 */
package com.gu.doctorclient.tab.addresslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gu.appapplication.data.kanghubang.KanghubangMenuItemData;

import java.util.List;

/**
 * Rows of a service window's submenu popup: one title per item.
 */
public class KanghuBangMenuAdapter extends BaseAdapter
{
	private Context context;
	private List<KanghubangMenuItemData> list;

	public KanghuBangMenuAdapter(Context context, List<KanghubangMenuItemData> list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled: a view is inflated only when none is passed in, and the cast to
		// TextView relies on the root of simple_list_item_1 being a TextView.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getContent());
		return convertView;
	}
}
