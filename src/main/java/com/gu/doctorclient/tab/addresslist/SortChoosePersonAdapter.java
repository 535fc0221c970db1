package com.gu.doctorclient.tab.addresslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.gu.appapplication.pinyin.SortModel;
import com.gu.doctorclient.R;

import java.util.List;

/**
 * Contact rows as in SortActAdapter, each with a check box showing SortModel.isChecked(). The
 * box carries its row index as tag and reports taps to the given listener, which toggles the
 * model and refreshes the list.
 */
public class SortChoosePersonAdapter extends SortActAdapter
{
	private View.OnClickListener listener;

	public SortChoosePersonAdapter(Context mContext, List<SortModel> list, ListView lv,
			View.OnClickListener listener)
	{
		super(mContext, list, lv);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		CheckBox cb = (CheckBox) view.findViewById(R.id.person_add_cb);
		cb.setVisibility(View.VISIBLE);
		cb.setTag(position);
		cb.setChecked(list.get(position).isChecked());
		cb.setOnClickListener(listener);
		return view;
	}
}
