/*
 * Builds each grid cell from a recycled holder, keeps the ticks in the caller's checked list and
 * loads thumbnails through ImageLoader.loadGridImage. That call either returns a bitmap at once or
 * calls back later. The callback finds its cell by the tag path + TAGTAIL in mGridView, so a cell
 * recycled for another path in the meantime is not overwritten. The checked list must be set with
 * setCheckedList before any picture cell binds.
 */
package com.gu.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.gu.appapplication.controller.ImageLoader;

import java.util.List;

/**
 * Multi-choice picture grid of PicShowActivity. Position 0 is the camera cell. Every other cell shows
 * its picture with a checkbox, ticked when the path is in the checked list of the folder shown.
 * Ticking adds the path to that list and tells the delegate (ADD, then where the thumbnail starts
 * its flight); unticking removes it (REMOVE).
 */
public class ChildAdapter extends BaseAdapter {

	public enum LIST_OP_TYPE {
		ADD, REMOVE
	}

	/**
	 * Suffix that makes an image view's tag unique to the picture it is waiting for.
	 */
	private static final String TAGTAIL = "_in_grid";
	private List<String> list;
	private List<String> checkedList;
	private GridView mGridView;
	protected LayoutInflater mInflater;
	private PictureCheckDelegate delegator;

	public ChildAdapter(Context context, List<String> list, GridView mGridView, PictureCheckDelegate delegator) {
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		this.delegator = delegator;
	}

	public void setCheckedList(List<String> checkedList) {
		this.checkedList = checkedList;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseNoclipChildAdapter.ViewHolder viewHolder;
		final String path = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_child_item, parent, false);
			viewHolder = new ChooseNoclipChildAdapter.ViewHolder();
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChooseNoclipChildAdapter.ViewHolder) convertView.getTag();
		}
		final MyImageView iv = viewHolder.mImageView;
		// The path at index 0 is never shown; that cell always draws the camera icon and has no
		// checkbox.
		if (position == 0) {
			// A null tag keeps late thumbnail callbacks from landing on the camera cell.
			iv.setTag(null);
			iv.setImageResource(R.drawable.photo_camera);
			viewHolder.mCheckBox.setVisibility(View.GONE);
			return convertView;
		}
		iv.setTag(path + TAGTAIL);// 用于图片错位
		viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		viewHolder.mCheckBox.setChecked(checkedList.contains(path));
		// The listener is set on every bind so it captures this cell's current path rather than
		// the one a recycled view held.
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the checkbox has already flipped, so isChecked gives
				// the new state.
				if (((CheckBox) v).isChecked()) {
					checkedList.add(path);
					delegator.onCheckChanged(LIST_OP_TYPE.ADD);
					int[] location = new int[2];
					// Screen coordinates of the thumbnail's top-left corner, passed with its size
					// as the point where the flight starts.
					iv.getLocationOnScreen(location);
					delegator.onStartAnimation(location[0], location[1], iv.getWidth(), iv.getHeight(), path);
				} else {
					checkedList.remove(path);
					delegator.onCheckChanged(LIST_OP_TYPE.REMOVE);
				}
			}
		});
		Bitmap bitmap = ImageLoader.getInstance().loadGridImage(path, new ImageLoader.NativeImageCallBack() {
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path + TAGTAIL);
				if (bitmap != null && !bitmap.isRecycled() && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null && !bitmap.isRecycled()) {
			iv.setImageBitmap(bitmap);
		} else {
			// A placeholder shows until the callback delivers the bitmap.
			iv.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	public interface PictureCheckDelegate {
		public void onCheckChanged(LIST_OP_TYPE type);

		public void onStartAnimation(int x, int y, int width, int height, String bmpath);
	}
}
