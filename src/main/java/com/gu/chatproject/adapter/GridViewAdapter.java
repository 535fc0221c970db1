package com.gu.chatproject.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gu.chatproject.R;

/**
 * One page of the emoticon panel: 20 faces and the delete key (R.drawable.delete), one image per
 * cell. The cell's tag is a ViewTag holding the drawable id, which the activity reads on a click.
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private int[] ids;

	public GridViewAdapter(Context context, int[] ids) {
		this.context = context;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			// The face itself is drawn at chat_face_width, with as much space again around it.
			int size = context.getResources().getDimensionPixelSize(R.dimen.chat_face_width);
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size * 2));
			iv.setPadding(size / 2, size / 2, size / 2, size / 2);
			iv.setTag(new ViewTag());
		}
		ViewTag tag = (ViewTag) iv.getTag();
		tag.id = ids[position];
		iv.setImageResource(tag.id);
		return iv;
	}

	public static class ViewTag {
		private int id;

		/**
		 * The drawable resource id shown in the cell.
		 */
		public int getId() {
			return id;
		}
	}
}
