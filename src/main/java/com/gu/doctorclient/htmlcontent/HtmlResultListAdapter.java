/*
 * Binds search results to list rows showing the title, the update time and the author name. It
 * reads straight from the list it was given, so rows added to that list by the owner show after a
 * refresh.
 */
package com.gu.doctorclient.htmlcontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;
import com.gu.doctorclient.R;
import com.galvovik.listview.PagingBaseAdapter;

import java.util.List;

/**
 * The list is stored by reference, not copied. getCount returns 0 when it is null.
 */
public class HtmlResultListAdapter extends PagingBaseAdapter<HtmlContentMenuJsonBean> {

	private List<HtmlContentMenuJsonBean> list;

	private LayoutInflater inflater;

	private ViewTag tag;

	public HtmlResultListAdapter(Context context, List<HtmlContentMenuJsonBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.html_tag_content_list_item, parent, false);
			// View-holder pattern: the three TextViews are looked up once per inflated row and
			// kept in the row's tag, so recycled rows skip findViewById.
			tag = new ViewTag();
			tag.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			tag.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
			tag.author_name_tv = (TextView) convertView.findViewById(R.id.author_name_tv);
			convertView.setTag(tag);
		}
		tag = (ViewTag) convertView.getTag();

		tag.author_name_tv.setText("来自  " + list.get(position).getDoctorName());
		tag.title_tv.setText(list.get(position).getTitle());
		tag.update_time_tv.setText("更新于 " + list.get(position).getUpdated());

		return convertView;
	}

	class ViewTag {
		TextView title_tv;
		TextView update_time_tv;
		TextView author_name_tv;

	}

}
