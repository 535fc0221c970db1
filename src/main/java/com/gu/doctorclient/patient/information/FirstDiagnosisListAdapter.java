/*
 * Draws each field row with a layout chosen by its type: TEXT, TIME and MEMO share one text
 * layout, and IMG uses a picture layout. getView inflates a row or reuses one, and re-inflates
 * when a recycled row was built for a different type. updateView then fills in the title and
 * content and shows a gray placeholder for empty fields. For images it starts a thumbnail load
 * through loadImage, which uses the shared ImageLoader's memory cache or else a download task
 * bound to the ListView.
 */
package com.gu.doctorclient.patient.information;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.FieldJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.ListViewDownLoadDoctorPicTask;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class FirstDiagnosisListAdapter extends BaseAdapter {

	/**
	 * Gray placeholder texts: the first for an image field with no pictures, the second for any
	 * other empty field.
	 */
	private static final String NOPICVALUE = "添加图片";
	private static final String NOVALUE = "未填写";

	private Context context;
	private List<FieldJsonBean> list;
	private LayoutInflater inflater;
	/**
	 * Scratch holder reused across getView calls; updateView reads the holder from the row itself
	 * instead.
	 */
	private ViewTag tag;
	private ImageLoader loader;
	/**
	 * Handed to each download task together with the key of the image view.
	 */
	private ListView lv;

	public FirstDiagnosisListAdapter(Context context, List<FieldJsonBean> list,
			ListView lv) {
		this.list = list;
		this.lv = lv;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed through getItem or getItemId; the activity reads the list by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.e("tag", "-------position-------=" + position);

		if (convertView == null) {
			convertView = inflateConvertView(list.get(position)
					.getAcographyType(), parent);
			tag = new ViewTag();
			initTag(convertView, list.get(position).getAcographyType(), tag);
			convertView.setTag(tag);
		}

		tag = (ViewTag) convertView.getTag();

		if (tag == null
				|| !tag.type.equals(list.get(position).getAcographyType())) { // tag为空或当前刷新的item的类型与之前的表项中类型不一致时
			convertView = inflateConvertView(list.get(position)
					.getAcographyType(), parent);
			tag = new ViewTag();
			initTag(convertView, list.get(position).getAcographyType(), tag);
			convertView.setTag(tag);
		}
		updateView(convertView, position, parent);

		return convertView;
	}

	/**
	 * 填充convertView布局
	 * 
	 * @param type
	 * @return
	 */
	private View inflateConvertView(String type, ViewGroup parent) {
		// Returns null for any type other than the four handled here.
		View view = null;
		if (type.equals("TEXT")) {
			view = inflater.inflate(R.layout.field_text_item, parent, false);
		} else if (type.equals("IMG")) {
			view = inflater.inflate(R.layout.field_pic_item, parent, false);
		} else if (type.equals("TIME")) {
			view = inflater.inflate(R.layout.field_text_item, parent, false);
		} else if (type.equals("MEMO")) {
			view = inflater.inflate(R.layout.field_text_item, parent, false);
		}
		return view;
	}

	/**
	 * 初始化ViewTag，convertView.setTag()之前
	 * 
	 * @param convertView
	 */
	private void initTag(View convertView, String type, ViewTag tag) {
		// Only IMG rows get grid_pic_iv. tag.type records the layout so that getView can check
		// whether a row can be reused.
		if (type.equals("TEXT")) {
			tag.content = (TextView) convertView.findViewById(R.id.content);
			tag.title = (TextView) convertView.findViewById(R.id.title);
			tag.type = "TEXT";
		} else if (type.equals("IMG")) {
			tag.content = (TextView) convertView.findViewById(R.id.content);
			tag.title = (TextView) convertView.findViewById(R.id.title);
			tag.grid_pic_iv = (RoundedImageView) convertView
					.findViewById(R.id.grid_pic_iv);
			tag.type = "IMG";
		} else if (type.equals("TIME")) {
			tag.content = (TextView) convertView.findViewById(R.id.content);
			tag.title = (TextView) convertView.findViewById(R.id.title);
			tag.type = "TIME";
		} else if (type.equals("MEMO")) {
			tag.content = (TextView) convertView.findViewById(R.id.content);
			tag.title = (TextView) convertView.findViewById(R.id.title);
			tag.type = "MEMO";
		}

	}

	/**
	 * 更新view中的内容
	 * 
	 * @param convertView
	 * @param position
	 */
	private void updateView(View convertView, int position, ViewGroup parent) {

		ViewTag tag = (ViewTag) convertView.getTag();
		FieldJsonBean data = list.get(position);

		if (data.getAcographyType().equals("TEXT")) {
			// Null content shows NOVALUE in gray_300; any other content, even an empty string, is
			// shown in gray_700.
			if (data.getContent() == null) {
				tag.content.setText(NOVALUE);
				tag.content.setTextColor(context.getResources().getColor(
						R.color.gray_300));
			} else {
				tag.content.setText(data.getContent());
				tag.content.setTextColor(context.getResources().getColor(
						R.color.gray_700));
			}
			tag.title.setText(data.getTitle());
			tag.type = "TEXT";
		} else if (data.getAcographyType().equals("TIME")) {
			if (data.getContent() == null) {
				tag.content.setText(NOVALUE);
				tag.content.setTextColor(context.getResources().getColor(
						R.color.gray_300));
			} else {
				tag.content.setText(data.getContent());
				tag.content.setTextColor(context.getResources().getColor(
						R.color.gray_700));
			}
			tag.title.setText(data.getTitle());
			tag.type = "TIME";
		} else if (data.getAcographyType().equals("IMG")) {
			tag.title.setText(data.getTitle());
			if (data.getContent() == null) {
				if (tag.grid_pic_iv == null) {
					Log.e("tag", "position=" + position + ",异常tag.grid_pic_iv=null");

				}
				tag.grid_pic_iv.setVisibility(View.GONE);

				tag.content.setText(NOPICVALUE);
				tag.content.setTextColor(context.getResources().getColor(
						R.color.gray_300));
			} else {
				tag.grid_pic_iv.setVisibility(View.VISIBLE);
				// Image content is a comma-separated list of URLs. For "a.jpg,b.jpg" at position
				// 3, the row shows "共2张", tags the view "b.jpg3" and passes b.jpg with that key to
				// loadImage.
				String[] strs = data.getContent().split(",");

				tag.content.setText("共" + strs.length + "张");
				tag.content.setTextColor(context.getResources().getColor(
						R.color.blue_400));
				// The gray background is set first so that a recycled row does not keep a previous
				// thumbnail while the new one loads.
				tag.grid_pic_iv.setImageResource(R.drawable.gray_bg);
				tag.grid_pic_iv.setTag(strs[strs.length - 1] + String.valueOf(position));
				loadImage(strs[strs.length - 1], tag.grid_pic_iv,
						strs[strs.length - 1] + String.valueOf(position));
				
			}
			tag.type = "IMG";
		} else if (data.getAcographyType().equals("MEMO")) {

			if (data.getContent() != null) {

				// Only items ending in "&true" are listed, with that suffix cut off and a comma
				// added, so "A&true↑B&false" shows "A,". When no item is selected, NOVALUE is
				// shown in gray.
				String strs[] = data.getContent().split("↑");
				String result = "";
				for (int i = 0; i < strs.length; i++) {
					if (strs[i].endsWith("&true"))
						result += strs[i].substring(0,strs[i].length() - "&true".length()) + ",";
				}
				tag.content.setText(result.equals("") ? NOVALUE : result);
				
				tag.content.setTextColor(result.equals("")? context.getResources().getColor(R.color.gray_300):context.getResources().getColor(R.color.gray_700));
			} else {
				tag.content.setText(NOVALUE);
				tag.content.setTextColor(context.getResources().getColor(R.color.gray_300));
			}
			tag.title.setText((list.get(position)).getTitle());
			tag.type = "MEMO";
		}

	}

	/**
	 * 为ListView中的图片项添加图片 imageviewTag=url+position
	 * 
	 * @param url
	 * @param iv
	 */
	private void loadImage(String url, RoundedImageView iv, String keytag) {
		Log.d("tag", "--------------url=" + url);
		// The cache lookup uses the URL alone; on a miss, the download task also gets the
		// URL-plus-position key and the ListView.
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null) {
			Log.e("tag", "--------------从缓存中找到");
			iv.setImageBitmap(bm);
		} else {
			ListViewDownLoadDoctorPicTask task = new ListViewDownLoadDoctorPicTask(
					url, keytag, lv);
			task.execute();
		}

	}
	
	/**
	 * Views of one row, plus the field type its layout was built for.
	 */
	class ViewTag {
		private RoundedImageView grid_pic_iv;
		private TextView content;
		private TextView title;
		private String type;

	}

}
