/*
 * Binds each request in the caller's list to a row that shows a name, an avatar, and either an
 * accept button or an accepted label. The list is shared by reference with the activity, so edits
 * made there appear after notifyDataSetChanged. Rows are recycled through ViewTag holders. Each
 * avatar comes from ImageLoader's memory cache when present; otherwise a download task is started
 * with the URL, the object id as a key, and the ListView.
 */
package com.gu.doctorclient.tab.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.AcceptRequestListItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class AcceptRequestListAdapter extends BaseAdapter {

	private View.OnClickListener listener;
	private List<AcceptRequestListItemJsonBean> list;
	private LayoutInflater inflater;
	/**
	 * A scratch holder that each getView call overwrites with the current row's ViewTag.
	 */
	ViewTag tag;
	private ImageLoader loader;
	private ListView lv;

	public AcceptRequestListAdapter(Context context,
			List<AcceptRequestListItemJsonBean> list, ListView lv,
			android.view.View.OnClickListener listener) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		this.lv = lv;
		this.listener = listener;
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
			convertView = inflater.inflate(
					R.layout.doctor_accept_request_listitem, parent, false);
			tag = new ViewTag();
			tag.user_img_iv = (ImageView) convertView
					.findViewById(R.id.user_img_iv);
			tag.user_name_tv = (TextView) convertView
					.findViewById(R.id.user_name_tv);
			tag.accept_tv = (TextView) convertView.findViewById(R.id.accept_tv);
			tag.has_accept_tv = (TextView) convertView
					.findViewById(R.id.has_accept_tv);
			convertView.setTag(tag);
		}

		tag = (ViewTag) convertView.getTag();
		tag.user_name_tv.setText(list.get(position).getDisplayName());
		// The listener is the activity, which tells the accept button apart from other views by
		// view id.
		tag.accept_tv.setOnClickListener(listener);
		// status 0: request not accepted yet
		if (list.get(position).getStatus() == 0) {
			tag.has_accept_tv.setVisibility(View.GONE);
			tag.accept_tv.setVisibility(View.VISIBLE);
			// The row index is stored only on a visible accept button; the activity reads it back
			// in onClick to pick the list item.
			tag.accept_tv.setTag(position);
		} else {
			tag.has_accept_tv.setVisibility(View.VISIBLE);
			tag.accept_tv.setVisibility(View.GONE);
		}
		// The default picture is set first, so a recycled row never keeps the previous user's
		// avatar while the new one loads.
		tag.user_img_iv.setImageResource(R.drawable.doctor);
		long id = Long.valueOf(list.get(position).getObjectId());
		// This tag equals the key passed to the download task, which ties the downloaded picture
		// to this ImageView.
		tag.user_img_iv.setTag(String.valueOf(list.get(position).getObjectId()));
		// The path uses id % 1000 and then the full id, so id 123456 gives the segments 456 and
		// 123456.
		loadImage("http://pic.doctorapp.example/u/" + id % 1000 + "/" + id
				+ "/avatar.jpg", tag.user_img_iv,
				String.valueOf(list.get(position).getObjectId()));

		return convertView;
	}

	private void loadImage(String url, ImageView iv, String keytag) {
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			new ListViewDownLoadDoctorPicTask(url, keytag, lv).execute();
		}
	}

	class ViewTag {
		private ImageView user_img_iv;
		private TextView user_name_tv;
		private TextView accept_tv;
		private TextView has_accept_tv;
	}
}
