/*
 * Renders each service channel as its name and an avatar. The avatar comes from ImageLoader's
 * memory cache, or else is fetched by ListViewDownLoadDoctorPicTask, which is given the URL, a key
 * string and the ListView to place the image once it is downloaded.
 */
package com.gu.doctorclient.tab.addresslist;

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
import com.gu.appapplication.jsonbean.KanghubangServiceListItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class PublicServiceListAdapter extends BaseAdapter
{
	private List<KanghubangServiceListItemJsonBean> list;
	private LayoutInflater inflater;
	private ViewTag tag;
	private ImageLoader loader;
	private ListView lv;

	public PublicServiceListAdapter(Context context,
			List<KanghubangServiceListItemJsonBean> list, ListView lv)
	{
		this.list = list;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		this.lv = lv;
	}

	public void setListView(ListView lv)
	{
		this.lv = lv;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null and getItemId returns 0; the activity reads rows from its own list instead.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(
					R.layout.public_service_layout_listview_item, parent, false);
			// ViewTag caches the two child views so recycled rows skip findViewById.
			tag = new ViewTag();
			tag.service_type_tv = (TextView) convertView.findViewById(R.id.service_type_tv);
			tag.service_type_iv = (ImageView) convertView.findViewById(R.id.service_type_iv);
			convertView.setTag(tag);
		}
		tag = (ViewTag) convertView.getTag();
		tag.service_type_tv.setText(list.get(position).getName());

		// The key is the id followed by the position, for example id 42 at position 3 gives "423";
		// the same string is passed to the download task as keytag.
		tag.service_type_iv.setTag(list.get(position).getId() + "" + position);
		// The placeholder replaces any avatar a recycled row still shows until the real image is
		// set.
		tag.service_type_iv.setImageResource(R.drawable.doctor);
		int n = 1000;
		long id = Long.valueOf(list.get(position).getId());
		// The first path segment is the id modulo 1000; for example, id 123456 gives 456.
		loadImage("http://pic.example/u/" + id % n + "/" + list.get(position).getId() + "/avatar.jpg",
				tag.service_type_iv, list.get(position).getId() + "" + position);

		return convertView;
	}

	private void loadImage(String url, ImageView iv, String keytag)
	{
		// A cache hit is drawn at once; a miss starts a download for this row.
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null)
		{
			iv.setImageBitmap(bm);
		} else
		{
			new ListViewDownLoadDoctorPicTask(url, keytag, lv).execute();
		}
	}

	class ViewTag
	{
		TextView service_type_tv;
		ImageView service_type_iv;
	}

}
