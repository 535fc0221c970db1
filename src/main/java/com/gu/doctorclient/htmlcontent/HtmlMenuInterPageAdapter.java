/*
 * Binds a list of HtmlMenuJsonBean rows to a two-text row layout, showing each bean's name and
 * chosen name. getView creates or reuses the holder for the row view, keeps it in the shared tag
 * field, and then updateView fills that holder from the bean at the given position.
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

public class HtmlMenuInterPageAdapter extends BaseAdapter{
	private List<HtmlMenuJsonBean> list;
	private LayoutInflater inflater;

	public HtmlMenuInterPageAdapter(Context context, List<HtmlMenuJsonBean> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data. Callers must read rows from their own list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A single holder field is shared by all rows. getView must assign it for the current row
	 * before it calls updateView.
	 */
	private ViewTag tag;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.html_menu_inter_pager_item, parent, false);
			tag = initTag(convertView);
			convertView.setTag(tag);
		}
		tag = (ViewTag) convertView.getTag();
		// Covers recycled views that reach this adapter without a ViewTag attached.
		if(tag == null){
			tag = initTag(convertView);
			convertView.setTag(tag);
		}
		updateView(list.get(position));
		return convertView;
	}

	
	class ViewTag {
		TextView row_title,choose_tag_tv;
	}

	private ViewTag initTag(View convertView){
		ViewTag tag = new ViewTag();
		tag.row_title = (TextView) convertView.findViewById(R.id.row_title);
		tag.choose_tag_tv = (TextView) convertView.findViewById(R.id.choose_tag_tv);
		return tag;
	}
	
	/**
	 * Writes into whichever holder getView assigned last, not one passed in, so it is only correct
	 * when called directly after that assignment.
	 */
	private void updateView(HtmlMenuJsonBean bean){
		tag.row_title.setText(bean.getName());
		tag.choose_tag_tv.setText(bean.getChooseName());
	}
}
