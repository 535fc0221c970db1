/*
 * Binds search-result items to rows of a paging list. getView inflates
 * html_index_list_fragment_item once per row and caches its three text views in a ViewHolder. It
 * fills them with the doctor name, title and update time of the item at that position.
 * updateListView swaps the backing list and refreshes the rows.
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

public class HtmlIndexFragmentListAdapter extends PagingBaseAdapter<HtmlContentMenuJsonBean>{
	private ViewHolder viewTag;
	private List<HtmlContentMenuJsonBean> list = null;

	private Context mContext;
	
	public HtmlIndexFragmentListAdapter(Context mContext, List<HtmlContentMenuJsonBean> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * Replaces the reference rather than copying, so later changes to the passed list show after
	 * the next refresh.
	 */
	public void updateListView(List<HtmlContentMenuJsonBean> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; the constructor and updateListView store whatever they receive.
		return list.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.html_index_list_fragment_item, parent, false);
			viewTag = new ViewHolder();
			viewTag.author_name_tv = (TextView) view.findViewById(R.id.author_name_tv);
			viewTag.title_tv = (TextView) view.findViewById(R.id.title_tv);
			viewTag.update_time_tv = (TextView) view.findViewById(R.id.update_time_tv);
			view.setTag(viewTag);
		}else {
			viewTag = (ViewHolder) view.getTag();
		}
		
		viewTag.author_name_tv.setText("来自  "+list.get(position).getDoctorName());
		viewTag.title_tv.setText(list.get(position).getTitle());
		viewTag.update_time_tv.setText("更新于"+list.get(position).getUpdated());
		return view;
	}
	
	static class ViewHolder{
		TextView author_name_tv,title_tv,update_time_tv;
	}

}
