/*
 * Binds a list of KanghubangData to rows showing receive time, date, titles, an abstract and an
 * optional picture. A ViewTag holder kept on each row view avoids repeated view lookups. Each
 * row's item_layout sends clicks to the supplied listener and carries its position as a tag, so
 * the listener can tell which item was tapped. Pictures come from ImageLoader's memory cache or
 * are downloaded by ListViewDownLoadDoctorPicTask, which receives the same url-plus-position
 * string that is set as the ImageView's tag, along with the ListView.
 */
package com.gu.doctorclient.tab.addresslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class KanghuBangListAdapter extends BaseAdapter {
	/**数据集合**/
	private List<KanghubangData> list ;

	private LayoutInflater inflater ;

	/**
	 * Holder of the row currently being bound; getView overwrites it on every call.
	 */
	private ViewTag tag;

	private View.OnClickListener listener;

	/**
	 * Handed to each picture download task together with the row's tag string.
	 */
	private ListView lv;

	private ImageLoader loader;

	public KanghuBangListAdapter(Context context , List<KanghubangData> list,ListView lv,View.OnClickListener listener){
		this.list = list ;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.lv = lv;
		loader = ImageLoader.getInstance();
	}
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		// No item object is exposed; the listener finds the item from the position tag on
		// item_layout.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A holder is built only for a newly inflated row; recycled rows reuse the one stored in
		// their tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.kanghubang_layout_listitem_new, parent,false);
			tag = new ViewTag();
			tag.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			tag.tv_sendtime 		= (TextView) convertView.findViewById(R.id.tv_sendtime);
			tag.content_title_tv	= (TextView) convertView.findViewById(R.id.content_title_tv);
			tag.content_describe_tv	= (TextView) convertView.findViewById(R.id.content_describe_tv);
			tag.top_title_tv 		= (TextView) convertView.findViewById(R.id.top_title_tv);
			tag.content_date_tv 	= (TextView) convertView.findViewById(R.id.content_date_tv);
			tag.pic_iv 				= (ImageView) convertView.findViewById(R.id.pic_iv);
			convertView.setTag(tag);
		}
		tag = (ViewTag) convertView.getTag();
		tag.item_layout.setOnClickListener(listener);
		// Stores the position for the shared click listener, so a recycled row always reports its
		// current position.
		tag.item_layout.setTag(position);

		// A null rcvtime falls back to the current time. The value is parsed with Long.valueOf, so
		// a non-numeric string throws NumberFormatException.
		String time = TimeConvertUtil.getShowTimeStr(Long.valueOf(
				list.get(position).getRcvtime() == null ? 
				String.valueOf(System.currentTimeMillis()) : list.get(position).getRcvtime()),true);
		// A null or empty display string hides the time view instead of showing a blank line.
		if (time == null || time.equals("")) {
			tag.tv_sendtime.setVisibility(View.GONE);
		}else
		{
			tag.tv_sendtime.setVisibility(View.VISIBLE);
			tag.tv_sendtime.setText(time);
		}
		tag.content_date_tv.setText(TimeConvertUtil.getDateStr(Long.valueOf(
				list.get(position).getRcvtime() == null ? 
				String.valueOf(System.currentTimeMillis()) : list.get(position).getRcvtime())));
		
		tag.top_title_tv.setText(list.get(position).getTop_title());
		tag.content_title_tv.setText(list.get(position).getContent_title());
		
		tag.content_describe_tv.setText(list.get(position).getAbstract_text());
		
		// The tag is set even without a picture. For example, url "a.png" at position 4 gives
		// "a.png4", and a null url at position 4 gives "null4".
		tag.pic_iv.setTag(list.get(position).getText_pic_url() + position);
		if (list.get(position).getText_pic_url() != null && !list.get(position).getText_pic_url().equals("")) {
			tag.pic_iv.setVisibility(View.VISIBLE);
			loadImage(list.get(position).getText_pic_url()
					,list.get(position).getText_pic_url() + position,tag.pic_iv);
		}else
		{
			tag.pic_iv.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private void loadImage(final String url, final String tag,final ImageView imageView) {	
		// On a cache hit the bitmap is shown at once. On a miss the old drawable is cleared so a
		// recycled row does not show another row's picture, and a download task is started.
		Bitmap bitmap = loader.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
			new ListViewDownLoadDoctorPicTask(url, tag, lv).execute();
		}
	}
	
	/**
	 * Holds the views of one row, found once when the row is inflated.
	 */
	class ViewTag{
		private LinearLayout item_layout;

		private TextView tv_sendtime;//发送时间

		private TextView content_title_tv;//标题

		private TextView content_describe_tv;//简单描述

		private TextView top_title_tv;//顶部标题

		private TextView content_date_tv;//消息日期

		private ImageView pic_iv;//消息图片
	}
}
