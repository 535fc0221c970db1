/*
 * Binds NotificationData entries to rows of one layout, each showing its update time, its bean's
 * alert text and a fixed avatar drawable. getView inflates a row only when no recycled view is
 * offered, keeps the row's three child views in a ViewTag set as its tag, and fills that holder
 * for the position.
 */
package com.gu.chatproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.data.NotificationData;
import com.gu.chatproject.R;

import java.util.List;

public class NotiAdapter extends BaseAdapter {
	/**
	 * Kept as passed, not copied; a null list is tolerated by getCount, which then reports zero
	 * rows.
	 */
	private List<NotificationData> list;

	private LayoutInflater inflater;

	ViewTag tag;
	TextView tv;
	ImageView iv;

	public NotiAdapter(Context context, List<NotificationData> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0
				: list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewTag {
		private TextView time, content;
		private ImageView iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.chatting_item_noti_right_chatproject, parent,false);
			tag=new ViewTag();
			
			tv=(TextView)convertView.findViewById(R.id.tv_sendtime);
			tag.time=tv;
			tv=(TextView)convertView.findViewById(R.id.tv_chatcontent);
			tag.content=tv;
			iv=(ImageView)convertView.findViewById(R.id.iv_userhead);
			tag.iv=iv;
			
			convertView.setTag(tag);
		}
		// Read back in both branches so a recycled row reuses the holder made when it was first
		// inflated.
		tag=(ViewTag)convertView.getTag();
		
		tag.time.setText(list.get(position).getUpdatedAt());
		tag.iv.setImageResource(R.drawable.mini_avatar_shadow);
		tag.content.setText(list.get(position).getBean().getAlert());
		
		return convertView;
	}

}
